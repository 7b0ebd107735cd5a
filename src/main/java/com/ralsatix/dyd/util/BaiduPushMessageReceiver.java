/*
 * Takes the channel id out of a successful Baidu push bind broadcast and passes it to
 * XXPushMessageHandler. Other broadcasts are ignored, and a malformed payload is only logged.
 */
package com.ralsatix.dyd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Baidu push's bind result ("method_bind", error 0): its channel id is this device's id, handed to
 * XXPushMessageHandler.
 */
public class BaiduPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other method ends here, and so does any error_msg other than 0; a missing error_msg
        // reads as -1.
        if (!"method_bind".equals(intent.getStringExtra("method")) || intent.getIntExtra("error_msg", -1) != 0) {
            return;
        }
        try {
            // content is UTF-8 JSON holding response_params.channel_id, and a missing key throws
            // JSONException, which is logged.
            JSONObject content = new JSONObject(new String(intent.getByteArrayExtra("content"), StandardCharsets.UTF_8));
            String channelId = content.getJSONObject("response_params").getString("channel_id");
            XXPushMessageHandler.handleBaiduPushBind(context, channelId);
        } catch (JSONException e) {
            XXLog.e(TAG, "method_bind", e);
        }
    }
}
