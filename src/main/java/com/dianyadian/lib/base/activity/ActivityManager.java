package com.dianyadian.lib.base.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive (the base activities add themselves in onCreate and
 * remove themselves in onDestroy), so that all of them can be finished at once.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized void finishAllActivities() {
        // a copy: an activity may leave the list while the loop runs
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }
}
