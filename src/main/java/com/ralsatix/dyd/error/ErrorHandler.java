/*
 * Installs a process-wide fallback for uncaught exceptions. It reports and logs the throwable,
 * relaunches MainActivity and then ends the process. init must run first, because it stores the
 * Context every later step uses.
 */
package com.ralsatix.dyd.error;

import android.content.Context;
import android.content.Intent;

import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = ErrorHandler.class.getSimpleName();

    private static ErrorHandler INSTANCE = new ErrorHandler();

    private Context mContext;

    private ErrorHandler() {
    }

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        mContext = ctx;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {

        StatisticsUtil.reportError(mContext, ex);
        Intent intent = new Intent(mContext, MainActivity.class);
        // The new-task flag is required to start an activity from a context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XXLog.e(TAG, "uncaughtException", ex);
        mContext.startActivity(intent);
        System.exit(-1);

    }
}
