package com.ralsatix.dyd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsatix.dyd.activity.LoginActivity;

public class LoginUtil {

    /**
     * Opens the login screen; from a context that is not an activity it starts in a new task.
     */
    public static void gotoLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
