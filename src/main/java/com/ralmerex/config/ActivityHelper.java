package com.ralmerex.config;

import android.app.Activity;

/**
 * Helper bound to one activity; ProductListActivity creates it for its screen.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
