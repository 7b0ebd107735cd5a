// Stands in for JPush (cn.jpush.android.api.JPushInterface). No network: registering makes a
// registration id once (kept in this app's preferences, as JPush keeps its own) and hands it to
// the app as JPush does, by a broadcast ACTION_REGISTRATION_ID (category: the app's package) to
// the app's own package with the id in EXTRA_REGISTRATION_ID. Registering happens on init and on
// resumePush, not while push is stopped. Stopped or not is kept; no notification is ever shown.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";

    /** The stand-in has no debug output to turn on. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        register(context.getApplicationContext());
    }

    /** "" until registered, as JPush answers. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        register(context.getApplicationContext());
    }

    /** The stand-in shows no notifications, so there are none to clear. */
    public static void clearAllNotifications(Context context) {
    }

    /**
     * The stand-in's test entry: the user opens a notification that JPush showed for a message with
     * this alert and extras (JSON), which JPush reports to the app by a broadcast
     * ACTION_NOTIFICATION_OPENED with EXTRA_ALERT and EXTRA_EXTRA.
     */
    public static void openNotificationForTest(Context context, String alert, String extras) {
        Context app = context.getApplicationContext();
        app.sendBroadcast(new Intent(ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(EXTRA_ALERT, alert)
                .putExtra(EXTRA_EXTRA, extras));
    }

    private static void register(final Context app) {
        if (isPushStopped(app) || !getRegistrationID(app).isEmpty()) {
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        prefs(app).edit().putString(KEY_REGISTRATION_ID, id).apply();
        final Intent intent = new Intent(ACTION_REGISTRATION_ID)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, id);
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
