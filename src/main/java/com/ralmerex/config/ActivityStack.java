/*
 * A process-wide singleton list of activities in creation order. finishActivity and finishAll only
 * call finish; entries leave the list only through remove.
 */
package com.ralmerex.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, in start order. MyApplication adds and removes them.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so a remove during the loop cannot break it; finish does not
        // remove the activity, only its later destroy does.
        for (Activity activity : new ArrayList<>(activities)) {
            // The class must match exactly; a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
