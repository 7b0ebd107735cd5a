/*
 * Shows a short toast through Boast, with show(true) on every call. A null text is replaced by an
 * empty string, and the int form takes a string resource id.
 */
package com.ralsatix.dyd.util;

import android.content.Context;
import android.widget.Toast;

import com.dianyadian.lib.base.utils.ObjectUtil;

public class ToastUtil {

	public static void showMessage(Context cxt, String content) {
		Boast.makeText(cxt, ObjectUtil.isNull(content) ? "" : content, Toast.LENGTH_SHORT).show(true);
	}

	public static void showMessage(Context cxt, int resId) {
		Boast.makeText(cxt, resId, Toast.LENGTH_SHORT).show(true);
	}

}
