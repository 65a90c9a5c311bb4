package cn.jpush.im.android.api;

/**
 * Stand-in for the instant-messaging client library, which no registry serves. The app only
 * signs out of it; with no messaging service here there is no session to end.
 */
public class JMessageClient {
    public static void logout() {
    }
}
