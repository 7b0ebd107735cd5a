// Stands in for Tencent MTA's settings (com.tencent.stat.StatConfig): the settings are kept, and
// nothing is caught or sent (no crash handler is installed, no network).
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static boolean sAutoExceptionCaught;
    private static int sSendPeriodMinutes;
    private static boolean sDebugEnable;
    private static StatReportStrategy sStatSendStrategy;

    public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
        sAutoExceptionCaught = autoExceptionCaught;
    }

    public static void initNativeCrashReport(Context context, String tombstoneDir) {
    }

    public static void setSendPeriodMinutes(int minutes) {
        sSendPeriodMinutes = minutes;
    }

    public static void setDebugEnable(boolean debugEnable) {
        sDebugEnable = debugEnable;
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        sStatSendStrategy = strategy;
    }
}
