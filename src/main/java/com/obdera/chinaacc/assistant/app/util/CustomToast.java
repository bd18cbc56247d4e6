/*
 * Shows toasts with a custom layout that holds a message and an icon. makeText reuses one shared
 * instance and replaces its view, gravity and duration on every call, so a toast returned earlier
 * is changed by the next makeText. setIconResource and setText find views in the inflated layout
 * and throw when the toast has no view or the view lacks the expected id.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;

public class CustomToast extends Toast {
	/**
	 * Built on the first getInstance call with that call's Context; later contexts do not change
	 * which instance is returned.
	 */
	private static CustomToast instance;

	public CustomToast(Context context) {
		super(context);
	}

	public static CustomToast getInstance(Context context) {
		if (instance == null)
			instance = new CustomToast(context);
		return instance;
	}

	/** 创建Toast */
	public static CustomToast makeText(Context context, CharSequence msg, int duration) {
		CustomToast result = CustomToast.getInstance(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.activity_customtoast, null);
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		tv.setText(msg);

		result.setView(v);
		// CENTER_VERTICAL with zero offsets places the toast in the vertical middle of the screen.
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);

		return result;
	}

	/**
	 * Resolves the resource text first and then delegates, so an unknown id throws
	 * NotFoundException before any view is built.
	 */
	public static CustomToast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	/** 设置图片 */
	public void setIconResource(int resId) {
		if (getView() == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		ImageView v = (ImageView) getView().findViewById(R.id.tips_icon);
		if (v == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		v.setImageResource(resId);
	}

	/** 设置文本 */
	@Override
	public void setText(CharSequence s) {
		if (getView() == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
		if (tv == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		tv.setText(s);
	}
}
