package com.ralmerex.signin;

/**
 * Stand-in for the sign-in service, which is not rebuilt here. It renews no session: every
 * request is refused.
 */
public class SignInService {
    /**
     * Returns a renewed token for the user, or null when refused (always, here).
     */
    public static String renewToken(String userName, String token) {
        return null;
    }
}
