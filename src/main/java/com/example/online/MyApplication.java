/*
 * At start this keeps itself in a static field and records the screen size in ScreenUtil. It
 * registers lifecycle callbacks that add each activity to ActivityStack when it is created and
 * remove it when it is destroyed. Network code reaches one Volley queue through getRequestQueue.
 * The queue is built on first use from the stored instance, so it needs onCreate to have run.
 * Requests sent through the queue pass a URL rewriter that can point them at another base.
 */
package com.example.online;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ralmerex.config.ActivityStack;
import com.ralmerex.config.ScreenUtil;

/**
 * The application: owns the one Volley queue, records the screen size and keeps every activity
 * in ActivityStack.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static queue is cleared, so the first getRequestQueue call builds it against this
        // instance.
        requestQueue = null;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These are pixel sizes taken once at start, in the orientation the device has at that
        // moment.
        ScreenUtil.screenWidth = metrics.widthPixels;
        ScreenUtil.screenHeight = metrics.heightPixels;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added when created and removed only when destroyed, so an
                // activity that is finishing but not yet destroyed is still in the stack.
                ActivityStack.getInstance().add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The shared queue. When the system property "api.base" is set (e.g. http://127.0.0.1:8080),
     * a request URL starting with https://api.&lt;name&gt;.example is sent to that base instead.
     */
    public static synchronized RequestQueue getRequestQueue() {
        // The method is synchronized, so two threads asking at once cannot build two queues.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(instance, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read again for each request, so setting or clearing it
                    // affects later requests without rebuilding the queue.
                    String base = System.getProperty("api.base");
                    if (base == null || base.isEmpty()) {
                        return originalUrl;
                    }
                    return originalUrl.replaceFirst("^https://api\\.[^/]+\\.example", base);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * This is an instance method, but it adds to the static shared queue.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
