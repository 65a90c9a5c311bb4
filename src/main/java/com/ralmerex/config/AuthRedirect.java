package com.ralmerex.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.online.LoginActivity;
import com.ralmerex.signin.SignInService;

/**
 * What a screen does when the server answers 401: open the sign-in screen, or try to renew the
 * session and tell the screen how that went.
 */
public class AuthRedirect {
    /**
     * Told on the main thread whether the session was renewed.
     */
    public interface LoginListener {
        void onLoginStateChanged(boolean success);
    }

    private final LoginListener listener;

    public AuthRedirect(LoginListener listener) {
        this.listener = listener;
    }

    public static void toLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Asks the sign-in service to renew the saved token; on success the new token is saved.
     */
    public void refreshToken(Context context) {
        final String token = SignInService.renewToken(PrefsUtils.getUserName(), PrefsUtils.getToken());
        if (token != null) {
            PrefsUtils.setToken(token);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginStateChanged(token != null);
            }
        });
    }
}
