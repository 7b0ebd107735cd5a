/*
 * Shows a dialog that outside touches cannot close and that, on its set button, opens
 * Utils.startUnInstallDetailPage for this app's package. Its close button only dismisses it.
 * isMiUIV6 is the device check that callers can run before showing the dialog.
 */
package com.ralsatix.dyd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.Utils;

/**
 * Guides MIUI V6 users to the app settings to enable location
 */
public class MIUIV6LocationSetDialog extends AlertDialog {

    private Button mBtnSet;
    private View mBtnClose;

    public MIUIV6LocationSetDialog(Context context) {
        super(context);
    }

    public MIUIV6LocationSetDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MIUIV6LocationSetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(getContext()).inflate(R.layout.miuiv6_tips_ops_location_set, null);
        setContentView(R.layout.miuiv6_tips_ops_location_set);
        setCanceledOnTouchOutside(false);
        mBtnSet = (Button) findViewById(R.id.bt_miuiv6_tips_ops_location);
        mBtnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the page is started, so the dialog is gone when the user comes
                // back.
                dismiss();
                Utils.startUnInstallDetailPage(getContext(),getContext().getPackageName());
            }
        });
        mBtnClose = findViewById(R.id.ib_miuiv6_ops_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static boolean isMiUIV6() {
        String model = Build.MODEL.toUpperCase();
        // True only when the upper-cased model contains "MI" and the system property
        // ro.miui.ui.version.name is exactly "V6"; a value such as "V7" returns false.
        return !TextUtils.isEmpty(model) && model.contains("MI") && Utils.getSystemProperty("ro.miui.ui.version.name").equals("V6");
    }
}
