/*
 * Shows progress dialogs in two styles. The plain ProgressDialog helpers build a new dialog on
 * each call. The CustomProgressDialog helpers keep one static dialog and hand it back while it is
 * still showing. Because that shared dialog is reused as it is, a second call with a different
 * message or listener gets back the first dialog unchanged.
 */
package com.ralsatix.dyd.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralsatix.dyd.views.CustomProgressDialog;

public class ProgressUtil {

	private static CustomProgressDialog sCustomProgressDialog = null;

	public static ProgressDialog showProgressDialog(Context context, final int title, final int msg) {

		ProgressDialog progressDialog;

		// A resource id of zero means the title or message is left out, e.g. (0, msg) shows only
		// the message.
		if (title == 0 && msg == 0) {
			// Indeterminate and not cancelable; the overload that takes a listener turns cancel on
			// afterwards.
			progressDialog = ProgressDialog.show(context, null, null, true, false);
		} else if (title == 0) {
			progressDialog = ProgressDialog.show(context, null, context.getString(msg), true, false);
		} else if (msg == 0) {
			progressDialog = ProgressDialog.show(context, context.getString(title), null, true, false);
		} else {
			progressDialog = ProgressDialog.show(context, context.getString(title), context.getString(msg), true, false);
		}
		return progressDialog;
	}

	public static ProgressDialog showProgressDialog(Context context, final int title, final int msg,
			DialogInterface.OnCancelListener cancelListener) {

		ProgressDialog progressDialog = showProgressDialog(context, title, msg);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);

		return progressDialog;
	}

	/**
	 * True only while a stored custom dialog is still visible; a dismissed dialog is replaced on
	 * the next show call.
	 */
	private synchronized static boolean checkExist() {

		if (sCustomProgressDialog != null && sCustomProgressDialog.isShowing()) {
			return true;
		}
		return false;
	}

	public static CustomProgressDialog showProgressDialog(Context context, int msgID) {
		CustomProgressDialog progressDialog;

		if (checkExist()) {
			progressDialog = sCustomProgressDialog;
		} else {

			progressDialog = CustomProgressDialog.show(context, msgID);
			progressDialog.setCancelable(false);

			sCustomProgressDialog = progressDialog;
		}

		return progressDialog;
	}

	public static CustomProgressDialog showProgressDialog(Context context, int msgID,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog progressDialog;

		if (checkExist()) {
			progressDialog = sCustomProgressDialog;
		} else {

			progressDialog = CustomProgressDialog.show(context, msgID);
			// Back-key cancel is allowed only when a listener is supplied.
			progressDialog.setCancelable(cancelListener == null ? false : true);
			progressDialog.setOnCancelListener(cancelListener);

			sCustomProgressDialog = progressDialog;
		}

		return progressDialog;
	}

}
