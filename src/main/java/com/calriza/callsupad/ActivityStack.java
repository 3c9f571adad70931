/*
 * Keeps one static list of activities in the order they were added, with no duplicates. Callers
 * reach it through getInstance() to add, remove or finish entries. Reads go through
 * getActivities(), which returns a copy.
 */
package com.calriza.callsupad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Open activities, oldest first. BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Static, so every ActivityStack shares this one list, not only the instance.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public static List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Matches the exact runtime class with ==, so subclasses of cls are left open. It loops over a
     * copy, so removals made meanwhile do not disturb the iteration. Activities already finishing
     * are skipped rather than finished again.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : getActivities()) {
            if (activity.getClass() == cls && !activity.isFinishing()) activity.finish();
        }
    }
}
