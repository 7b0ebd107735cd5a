// Stands in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient). No network: registerPush() makes
// a regId once (kept in this app's preferences until unregisterPush, as MiPush keeps its own) and
// hands the register result to the app by a broadcast to the app's own package, as MiPush does to
// its PushMessageReceiver: action "com.xiaomi.mipush.RECEIVE_MESSAGE" with the command result's
// parts as extras: "command" = "register", long "resultCode" = 0 and "commandArguments", a string
// list holding the regId. No notification is ever shown.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    /** The stand-in needs nothing declared in the manifest. */
    public static void checkManifest(Context context) {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("registerPush appId=" + appId + ", regId=" + regId);
        final Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra("command", COMMAND_REGISTER)
                .putExtra("resultCode", 0L)
                .putStringArrayListExtra("commandArguments", new ArrayList<>(Collections.singletonList(regId)));
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
        Logger.log("unregisterPush");
    }

    /** The stand-in shows no notifications, so there are none to clear. */
    public static void clearNotification(Context context) {
    }

    /**
     * The stand-in's test entry: the user clicks a notification that MiPush showed for a message,
     * which reaches the app's receiver as action "com.xiaomi.mipush.RECEIVE_MESSAGE" with the
     * message's "title", "description" and "content" and no "command".
     */
    public static void clickNotificationForTest(Context context, String title, String description, String content) {
        Context app = context.getApplicationContext();
        app.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra("title", title)
                .putExtra("description", description)
                .putExtra("content", content));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
