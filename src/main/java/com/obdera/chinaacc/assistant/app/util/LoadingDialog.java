/*
 * Shows a modal message with a spinning icon. Constructors store the message text, onCreate
 * inflates the layout and applies it, show starts the rotation 50 ms after the dialog appears, and
 * dismiss stops it.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;

/**
 * 提示框dialog
 * 
 */
public class LoadingDialog extends Dialog {
	private Handler handler = new Handler();
	private ImageView icon;
	private TextView msgView;
	private String message;
	/**
	 * Pivots of 0.5 relative to self rotate the icon about its own center.
	 */
	RotateAnimation spinAnimation = new RotateAnimation(0, 360,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		// One full turn every 900 ms at constant speed, repeated Integer.MAX_VALUE times.
		spinAnimation.setDuration(900);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Integer.MAX_VALUE);
	}

	public LoadingDialog(Context context, String msg, int theme) {
		this(context, theme);
		message = msg;
	}

	public LoadingDialog(Context context, int msg, int theme) {
		this(context, theme);
		message = context.getResources().getString(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_custom_dialog);
		icon = (ImageView) findViewById(R.id.tips_icon);
		msgView = (TextView) findViewById(R.id.tips_msg);
		msgView.setText(message);
	}

	@Override
	public void show() {
		super.show();
		// The runnable reads icon, which onCreate assigns when super.show() first creates the
		// dialog.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				icon.startAnimation(spinAnimation);
			}
		}, 50);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		icon.clearAnimation();
	}
}
