/*
 * Logs the package named in an install broadcast, and answers a custom remove-self action by
 * opening the system uninstall screen for this app. The uninstall prompt appears only when the
 * "key_pkg_newer" extra names the expected newer package and this app's own package name equals
 * APP_ID; any other build ignores the request.
 */
package com.ralsatix.dyd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public class InstallUninstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallUninstallReceiver";
    private static final String APP_ID = "com.brivevel.dyd.shz.activity";
    public static final String ACTION_REMOVE_SELF = "com.dianyadian.consumer.upgradeutil.lib.ACTION_REMOVE_SELF";
    final IBinder[] binderHolder = new IBinder[1];

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "InstallUninstallReceiver extends BroadcastReceiver");
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getDataString();
            Log.d(TAG, String.format("Action install %s", packageName));
        } else if (intent.getAction().equals(ACTION_REMOVE_SELF)) {
            String extPackage = intent.getStringExtra("key_pkg_newer");
            if ("com.dianyadian.consumer".equals(extPackage) && APP_ID.equals(context.getPackageName())) {
                Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A receiver has no activity, so the uninstall screen starts in a new task; the
                // user still has to confirm the removal.
                context.startActivity(uninstallIntent);
            }
        }
    }
}
