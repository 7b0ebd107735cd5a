// Stands in for Tencent MTA's settings (com.tencent.stat.StatConfig): the settings change nothing,
// as nothing is caught or sent (no crash handler is installed, no network).
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
    }

    public static void initNativeCrashReport(Context context, String tombstoneDir) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }

    public static void setDebugEnable(boolean debugEnable) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }
}
