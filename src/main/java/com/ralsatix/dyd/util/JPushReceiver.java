package com.ralsatix.dyd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * JPush's broadcasts to this app (registration id, messages, opened notifications, connection),
 * handed to XXPushMessageHandler.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        XXPushMessageHandler.handlJPushMessage(context, intent);
    }
}
