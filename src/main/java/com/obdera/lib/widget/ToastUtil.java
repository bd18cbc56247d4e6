/*
 * Every public method ends in show(Context, String), a short toast. The int overloads first look
 * up a string resource.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 文字提示
 */
public class ToastUtil {

	public static void show(Context context, int textId) {
		// An id that is not a string resource makes getString throw Resources.NotFoundException.
		show(context, context.getString(textId));
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showMessage(Context context, String text) {
		show(context, text);
	}

	public static void showWarning(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int textId) {
		show(context, textId);
	}
}
