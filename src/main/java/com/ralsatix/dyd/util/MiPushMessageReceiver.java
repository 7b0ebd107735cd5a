package com.ralsatix.dyd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MiPush's broadcasts to this app: a successful "register" command result carries the regId; a
 * broadcast without a command is a notification the user clicked.
 */
public class MiPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = MiPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) {
            XXPushMessageHandler.handleMIPushClicked(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("content"));
        } else if ("register".equals(command)) {
            if (intent.getLongExtra("resultCode", -1) == 0) {
                XXPushMessageHandler.handleMiPushBind(context,
                        intent.getStringArrayListExtra("commandArguments").get(0));
            } else {
                XXLog.e(TAG, "MiPush register failed: " + intent.getLongExtra("resultCode", -1));
            }
        }
    }
}
