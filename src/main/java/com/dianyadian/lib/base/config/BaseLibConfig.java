package com.dianyadian.lib.base.config;

import android.content.Context;

/**
 * Process-wide settings of the base library, set once by the application at start-up.
 */
public class BaseLibConfig {

    private static boolean sDebug = false;

    /**
     * debug turns on the library's debug and info logging.
     */
    public static void init(Context context, boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
