/*
 * Builds an update prompt in code: a vertical layout holding a message and two buttons. The
 * constructor is private, so instances come from create. The setters return the dialog, so calls
 * chain, e.g.
 * create(c).setPositiveListener(a).setNegativeListener(b).withCancelable(false).show(). Neither
 * button closes the dialog by itself; the listeners passed in decide that.
 */
package com.obdera.chinaacc.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新版本提示：“立即更新”与“以后再说”
 */
public class UpdateDialog extends Dialog {

	private final Button positiveButton;
	private final Button negativeButton;

	private UpdateDialog(Context context) {
		super(context);
		setTitle("版本更新");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, not dp.
		root.setPadding(30, 30, 30, 30);
		TextView message = new TextView(context);
		message.setText("有新版本可以更新，是否现在下载？");
		root.addView(message);
		positiveButton = new Button(context);
		positiveButton.setText("立即更新");
		root.addView(positiveButton);
		negativeButton = new Button(context);
		negativeButton.setText("以后再说");
		root.addView(negativeButton);
		setContentView(root);
	}

	public static UpdateDialog create(Context context) {
		return new UpdateDialog(context);
	}

	public UpdateDialog setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
		return this;
	}

	public UpdateDialog setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
		return this;
	}

	public UpdateDialog withCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}
}
