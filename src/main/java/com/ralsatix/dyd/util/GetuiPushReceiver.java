package com.ralsatix.dyd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Getui's broadcasts to this app (client id, pass-through messages), handed to
 * XXPushMessageHandler. Its action in the manifest ends with the PUSH_APPID meta-data.
 */
public class GetuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        XXPushMessageHandler.handleGetuiPushMessage(context, intent);
    }
}
