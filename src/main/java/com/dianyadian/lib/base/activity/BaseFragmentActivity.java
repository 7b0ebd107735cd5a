package com.dianyadian.lib.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities that hold fragments: registers each one with ActivityManager while it
 * is alive.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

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
