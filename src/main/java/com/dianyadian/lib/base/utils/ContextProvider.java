package com.dianyadian.lib.base.utils;

import android.content.Context;

/**
 * Holds the application context, set by the application at start-up.
 */
public class ContextProvider {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
