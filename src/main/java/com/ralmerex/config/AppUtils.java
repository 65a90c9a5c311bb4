/*
 * Static helpers. Most of them use the application from MyApplication.getInstance, so they need
 * the application to have been created, but they need no activity.
 */
package com.ralmerex.config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.online.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Small helpers used by every screen: inflating, prices, logging, network state, toasts and
 * opening web pages.
 */
public class AppUtils {
    private static final String TAG = "online";

    public static View inflate(int layoutId) {
        // This inflates with the application context, so views take the application theme, not an
        // activity's.
        return inflate(MyApplication.getInstance(), layoutId);
    }

    public static View inflate(Context context, int layoutId) {
        // No parent is given, so the root's layout_ attributes are not turned into LayoutParams;
        // the view that receives it must supply them.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Two decimals, e.g. 5 -> "5.00".
     */
    public static String showPrice(double price) {
        // DecimalFormat rounds half-even by default and uses the default locale's symbols, so the
        // separator may be a comma.
        return new DecimalFormat("0.00").format(price);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String message) {
        // Toast.makeText needs a thread with a Looper, in practice the main thread.
        Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int resId) {
        showToast(MyApplication.getInstance().getString(resId));
    }

    public static void openUrl(Context context, String url) {
        // From a context that is not an activity, startActivity needs FLAG_ACTIVITY_NEW_TASK; if
        // no app handles the URL it throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens url with the params appended as an encoded query, e.g. ...?id=12.
     */
    public static void openUrlWithParams(Context context, String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // For example, "a?x=1" with {id=12} gives "a?x=1&id=12", and "a" gives "a?id=12"; after
        // the first pair every separator is '&'.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder uses form encoding, so a space becomes '+'; a null key or value
                // throws NullPointerException.
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this wraps a checked exception
            // that should not occur.
            throw new IllegalStateException(e);
        }
        openUrl(context, builder.toString());
    }
}
