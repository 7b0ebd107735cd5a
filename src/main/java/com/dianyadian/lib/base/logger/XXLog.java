package com.dianyadian.lib.base.logger;

import android.util.Log;

import com.dianyadian.lib.base.config.BaseLibConfig;

/**
 * Log wrapper: debug and info lines are written only when BaseLibConfig is in debug mode,
 * warnings and errors always. A null message is logged as "null" instead of failing.
 */
public class XXLog {

    public static void d(String tag, String msg) {
        if (BaseLibConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (BaseLibConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (BaseLibConfig.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
