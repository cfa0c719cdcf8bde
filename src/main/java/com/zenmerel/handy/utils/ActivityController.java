package com.zenmerel.handy.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that register themselves in onCreate (and leave in onDestroy), so logging out
 * can close all of them at once.
 */
public class ActivityController {

    /**
     * Holds strong references, so every activity added must remove itself in onDestroy.
     */
    private static List<Activity> mActivityList = new ArrayList<>();

    /**
     * An activity already registered is not added a second time.
     */
    public static void addActivity(Activity activity) {
        if (activity != null && !mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        // Removing an activity that is not registered does nothing.
        mActivityList.remove(activity);
    }

    /**
     * Finishes every registered activity but the given one and drops them from the list; the given
     * activity stays registered.
     */
    public static void finishAllExceptNow(Activity activity) {
        // Works on a copy, since a finishing activity may remove itself while the loop runs.
        List<Activity> activities = new ArrayList<>(mActivityList);
        for (Activity item : activities) {
            // Compared by identity; a null argument finishes every registered activity.
            if (item != activity) {
                // Activities already finishing are only dropped from the list.
                if (!item.isFinishing()) {
                    item.finish();
                }
                mActivityList.remove(item);
            }
        }
    }
}
