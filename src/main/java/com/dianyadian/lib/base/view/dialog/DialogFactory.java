/*
 * Static builders for the app's alert dialogs, each call making a new one with nothing shared
 * between calls. Both forced-alert methods pass their arguments straight to an AlertAndForceDialog
 * constructor. The two-button dialog is assembled with AlertDialog.Builder.
 */
package com.dianyadian.lib.base.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's alert dialogs; the caller shows them.
 */
public class DialogFactory {

    /**
     * Each id is turned into a string by the dialog's constructor through context.getString, so
     * each must name a string resource that context can load.
     */
    public static AlertAndForceDialog getAlertAndForceDialog(Context context, int titleId, int messageId,
                                                             int buttonTextId,
                                                             DialogInterface.OnClickListener listener) {
        return new AlertAndForceDialog(context, titleId, messageId, buttonTextId, listener);
    }

    public static AlertAndForceDialog getAlertAndForceDialog(Context context, String title, String message,
                                                             String buttonText,
                                                             DialogInterface.OnClickListener listener) {
        return new AlertAndForceDialog(context, title, message, buttonText, listener);
    }

    /**
     * Unlike the forced alert, this dialog keeps the Builder's default cancel behaviour, so back
     * can close it without either button being pressed.
     */
    public static AlertDialog getTwoButtonDialog(Context context, String title, String message,
                                                 String positiveText,
                                                 DialogInterface.OnClickListener positiveListener,
                                                 String negativeText,
                                                 DialogInterface.OnClickListener negativeListener) {
        // create builds the dialog without showing it.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
