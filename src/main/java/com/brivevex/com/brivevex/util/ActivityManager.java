/*
 * Keeps a static, unsynchronized list. add does not check for duplicates, and remove drops only
 * the first matching entry.
 */
package com.brivevex.com.brivevex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's live activities. */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
