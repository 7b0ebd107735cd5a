package com.dianyadian.lib.base.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ContextProvider {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
