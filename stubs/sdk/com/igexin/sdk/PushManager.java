// Stands in for Getui push (com.igexin.sdk.PushManager). No network: a client id is made once
// (kept in this app's preferences, as Getui keeps its own) and, while push is turned on, handed
// to the app on initialize() and turnOnPush() as Getui does, by a broadcast to the app's own
// package: action "com.igexin.sdk.action.<PUSH_APPID>" (the app id from the manifest's
// application meta-data PUSH_APPID; without it, as with Getui, nothing is delivered), extras int
// "action" = 10002 and "clientid". Turned on or off is kept; no notification is ever shown.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final String TAG = "GetuiPushManager";
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_TURNED_ON = "turned_on";
    private static final int ACTION_GET_MSG_DATA = 10001;
    private static final int ACTION_GET_CLIENT_ID = 10002;

    private static final PushManager sInstance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        if (isPushTurnedOn(context)) {
            sendClientId(context.getApplicationContext());
        }
    }

    /** On until turned off, as Getui is. */
    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean(KEY_TURNED_ON, true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_TURNED_ON, true).apply();
        sendClientId(context.getApplicationContext());
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean(KEY_TURNED_ON, false).apply();
    }

    /**
     * The stand-in's test entry: a pass-through message with this payload reaches the app as Getui
     * delivers it: the same action, extras int "action" = 10001, "payload", "taskid", "messageid".
     */
    public static void sendMessageForTest(Context context, byte[] payload) {
        Context app = context.getApplicationContext();
        String appId = appId(app);
        if (appId != null) {
            app.sendBroadcast(new Intent("com.igexin.sdk.action." + appId)
                    .setPackage(app.getPackageName())
                    .putExtra("action", ACTION_GET_MSG_DATA)
                    .putExtra("payload", payload)
                    .putExtra("taskid", UUID.randomUUID().toString())
                    .putExtra("messageid", UUID.randomUUID().toString()));
        }
    }

    private static String appId(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void sendClientId(final Context app) {
        String appId = appId(app);
        if (appId == null) {
            Log.w(TAG, "no PUSH_APPID meta-data in the manifest: no client id is delivered");
            return;
        }
        SharedPreferences prefs = prefs(app);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        final Intent intent = new Intent("com.igexin.sdk.action." + appId)
                .setPackage(app.getPackageName())
                .putExtra("action", ACTION_GET_CLIENT_ID)
                .putExtra("clientid", clientId);
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
