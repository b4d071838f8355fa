/*
 * Process-wide singleton that the screens of a flow register with. When the flow ends it finishes
 * them all at once.
 */
package com.cyrator.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of a flow that are closed together when it ends (closeAll).
 */
public class ActivityControl {
    private static final ActivityControl instance = new ActivityControl();
    /**
     * Holds strong references, so a screen stays listed until closeAll clears the list.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityControl getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        // The contains check keeps a screen that registers twice from being listed twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void closeAll() {
        for (Activity activity : activities) {
            // Skips screens already closing, so finish() is not called on them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied afterwards so the next flow starts with no screens.
        activities.clear();
    }
}
