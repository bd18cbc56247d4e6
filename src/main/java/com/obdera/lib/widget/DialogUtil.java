/*
 * Builds, but does not show, a ProgressDialog with the given message that the user cannot cancel;
 * createLoadingDialog is an alias for it.
 */
package com.obdera.lib.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中对话框
 */
public class DialogUtil {

	public static ProgressDialog createProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}

	public static ProgressDialog createLoadingDialog(Activity activity, String message) {
		return createProgressDialog(activity, message);
	}
}
