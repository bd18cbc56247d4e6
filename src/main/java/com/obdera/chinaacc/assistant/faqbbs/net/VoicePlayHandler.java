/*
 * Updates a voice button's TextView from countdown messages. what 2 shows the remaining seconds
 * and starts the playing animation, what 1 clears the text and restores the idle icon, and other
 * codes are ignored.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;

/**
 * Handler类
 * 
 */
public class VoicePlayHandler extends Handler {
	private TextView textView;
	private AnimationDrawable animation;
	private Context context;

	public VoicePlayHandler(Context context, TextView textView) {
		this.context = context;
		setTextView(textView);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 新图标沿用当前左侧图标的尺寸
		Drawable currentDrawable = getTextView().getCompoundDrawables()[0];
		switch (msg.what) {
		case 1: { // 停止播放
			getTextView().setText("");
			Drawable newDrawable = context.getResources().getDrawable(
					R.drawable.voice_play);
			newDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
			getTextView().setCompoundDrawables(newDrawable, null, null,
					null);
			break;
		}
		case 2: { // 正在播放
			// An arg1 of 5 is shown as 5'.
			getTextView().setText(msg.arg1+ "'");
			Drawable newDrawable = context.getResources().getDrawable(
					R.drawable.playing_animation);
			newDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
			textView.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null,
					null, null);
			// The cast requires the playing_animation resource to be an animation drawable.
			animation = (AnimationDrawable) newDrawable;
			animation.start();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @return 语音按钮控件
	 */
	public TextView getTextView() {
		return textView;
	}

	/**
	 * @param textview
	 *            -- 语音按钮控件
	 */
	public void setTextView(TextView textview) {
		this.textView = textview;
	}

}
