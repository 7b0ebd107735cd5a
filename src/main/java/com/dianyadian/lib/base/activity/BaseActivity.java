package com.dianyadian.lib.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the plain activities: registers each one with ActivityManager while it is alive.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * Finishes this and every other activity that is alive: the app closes.
     */
    protected void finishAllActivities() {
        ActivityManager.getInstance().finishAllActivities();
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
