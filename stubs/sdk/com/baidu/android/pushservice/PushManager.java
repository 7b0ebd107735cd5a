// Stands in for Baidu push (com.baidu.android.pushservice.PushManager). No network: startWork()
// makes a user id and a channel id once (kept in this app's preferences, as Baidu keeps its own)
// and hands the bind result to the app by a broadcast to the app's own package, as Baidu does to
// its PushMessageReceiver: action "com.baidu.android.pushservice.action.RECEIVE", extras
// "method" = "method_bind", int "error_msg" = 0 and "content", the UTF-8 bytes of
// {"response_params":{"user_id":"..","channel_id":".."}}.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String PREFS = "baidu_push_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CHANNEL_ID = "channel_id";

    public static void startWork(Context context, int loginType, String apiKey) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_CHANNEL_ID)) {
            prefs.edit()
                    .putString(KEY_USER_ID, UUID.randomUUID().toString().replace("-", ""))
                    .putString(KEY_CHANNEL_ID, UUID.randomUUID().toString().replace("-", ""))
                    .apply();
        }
        String content;
        try {
            content = new JSONObject().put("response_params", new JSONObject()
                    .put("user_id", prefs.getString(KEY_USER_ID, null))
                    .put("channel_id", prefs.getString(KEY_CHANNEL_ID, null))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final Intent intent = new Intent(ACTION_RECEIVE)
                .setPackage(app.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("error_msg", 0)
                .putExtra("content", content.getBytes(StandardCharsets.UTF_8));
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }
}
