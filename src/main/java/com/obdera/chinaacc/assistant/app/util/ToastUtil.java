/*
 * Two helpers that build a CustomToast from a message id or string, show it, then set its icon and
 * text.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * CustomToast使用示例
 */
public class ToastUtil {
	/** 使用自定义的带图标的Toast */
	public static void showIconToast(Context ctx, int nImageResId, int nMessageId) {
		CustomToast toast = CustomToast.makeText(ctx, nMessageId, Toast.LENGTH_SHORT);
		toast.show();
		toast.setIconResource(nImageResId);
		// setText repeats the message makeText already placed, and since CustomToast is shared,
		// these calls change whichever toast that instance currently shows.
		toast.setText(nMessageId);
	}

	/** 第二种使用自定义的带图标的Toast */
	public static void showIconToast(Context ctx, int nImageResId, String msg) {
		CustomToast toast = CustomToast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.show();
		toast.setIconResource(nImageResId);
		toast.setText(msg);
	}
}
