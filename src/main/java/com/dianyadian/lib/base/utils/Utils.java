package com.dianyadian.lib.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dianyadian.lib.base.logger.XXLog;

import java.lang.reflect.Method;

public class Utils {

    private static final String TAG = "Utils";

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Reads a system property through android.os.SystemProperties; "" when it is unset or cannot
     * be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            XXLog.w(TAG, "getSystemProperty " + key, e);
            return "";
        }
    }

    /**
     * The versionCode of the running package, or 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            XXLog.e(TAG, "getVersionCode", e);
            return 0;
        }
    }

    /**
     * Opens the system's detail page of the package, where it can be uninstalled or its
     * permissions changed.
     */
    public static void startUnInstallDetailPage(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }
}
