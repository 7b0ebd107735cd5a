/*
 * Wraps an AlertDialog around an inflated layout with a title and a message view, shows it at
 * once, and lets the caller set both texts and close it.
 */
package com.ralsatix.dyd.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dianyadian.consumer.R;

/**
 * Shows the balance after a wallet charge. It is on screen from construction until dismiss.
 */
public class ChargeSuccessCustAlertDialog {

    private final AlertDialog mDialog;
    private final TextView mTvTitle;
    private final TextView mTvMessage;

    public ChargeSuccessCustAlertDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_charge_success_dialog, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_charge_success_dialog_title);
        mTvMessage = (TextView) view.findViewById(R.id.tv_charge_success_dialog_message);
        // With setCancelable(false) the back key does not close the dialog, so the caller has to
        // call dismiss.
        mDialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        // Shown already here, so setTitle and setMessage change text that is on screen.
        mDialog.show();
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
