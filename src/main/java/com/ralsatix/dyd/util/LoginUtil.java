/*
 * Opens the login screen from the given context by starting LoginActivity with an explicit intent.
 */
package com.ralsatix.dyd.util;

import android.content.Context;
import android.content.Intent;

import com.ralsatix.dyd.activity.LoginActivity;

public class LoginUtil {

    public static void gotoLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
