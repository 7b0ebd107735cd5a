// Stands in for Tencent MTA's reporting (com.tencent.stat.StatService): reports only go to the
// debug log; nothing is stored or sent.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
        Log.d(TAG, "app monitor " + monitor);
    }

    public static void reportException(Context context, Throwable throwable) {
        Log.d(TAG, "exception", throwable);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }
}
