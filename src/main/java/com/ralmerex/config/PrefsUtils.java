package com.ralmerex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.online.MyApplication;
import com.google.gson.Gson;
import com.ralmerex.model.Address;

/**
 * The app's saved settings: the sign-in state that the login screen leaves (token, user id, user
 * name, login flag), cached server data and the chosen shipping address.
 */
public class PrefsUtils {
    private static final String TOKEN = "token";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String LOGIN = "isLogin";
    private static final String ADDRESS = "address";

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("online", Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when the key is unset.
     */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * The bearer token every API request sends.
     */
    public static String getToken() {
        return getString(TOKEN);
    }

    public static void setToken(String token) {
        putString(TOKEN, token);
    }

    public static String getUserId() {
        return getString(USER_ID);
    }

    public static String getUserName() {
        return getString(USER_NAME);
    }

    public static void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public static void setLogin(boolean login) {
        prefs().edit().putBoolean(LOGIN, login).apply();
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }

    /**
     * The cached shipping address, or null when none is saved.
     */
    public static Address getAddress() {
        String json = getString(ADDRESS);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Address.class);
    }

    public static void saveAddress(Address address) {
        putString(ADDRESS, new Gson().toJson(address));
    }
}
