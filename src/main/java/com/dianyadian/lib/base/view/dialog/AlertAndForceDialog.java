package com.dianyadian.lib.base.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a single button that cannot be cancelled by back or an outside touch: the user
 * must press the button.
 */
public class AlertAndForceDialog extends AlertDialog {

    public AlertAndForceDialog(Context context, int titleId, int messageId, int buttonTextId,
                               DialogInterface.OnClickListener listener) {
        this(context, context.getString(titleId), context.getString(messageId),
                context.getString(buttonTextId), listener);
    }

    public AlertAndForceDialog(Context context, String title, String message, String buttonText,
                               DialogInterface.OnClickListener listener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, buttonText, listener);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
