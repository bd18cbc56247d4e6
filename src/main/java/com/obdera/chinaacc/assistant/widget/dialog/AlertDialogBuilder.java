/*
 * Builds a dialog in code with a title, an HTML message and a row of three buttons, the third
 * hidden at first. with(context) returns the same builder for a Context for as long as it stays
 * reachable, so every setter changes that one dialog and settings from an earlier use carry over
 * unless set again. Setters return the builder for chaining, and show() runs the optional slide-in
 * after the window appears.
 */
package com.obdera.chinaacc.assistant.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 带标题、内容和至多三个按钮的对话框；同一个页面共用一个，with(context) 取得
 */
public class AlertDialogBuilder {

	/**
	 * Both the Context keys and the builder values are held weakly, so this cache keeps neither a
	 * page nor its dialog alive.
	 */
	private static final WeakHashMap<Context, WeakReference<AlertDialogBuilder>> dialogs = new WeakHashMap<Context, WeakReference<AlertDialogBuilder>>();
	private final Dialog dialog;
	private final LinearLayout root;
	private final TextView titleView;
	private final TextView messageView;
	private final Button positiveButton;
	private final Button negativeButton;
	private final Button thirdButton;
	private int duration = 300;
	private AnimationType animationType;

	private AlertDialogBuilder(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The tag gives the view tree a strong link back to the builder, which the cache holds
		// only weakly.
		root.setTag(this);
		// Padding here and on the message is in raw pixels, not dp.
		root.setPadding(40, 30, 40, 30);
		titleView = new TextView(context);
		titleView.setTextSize(18);
		messageView = new TextView(context);
		messageView.setPadding(0, 20, 0, 20);
		root.addView(titleView);
		root.addView(messageView);
		LinearLayout buttons = new LinearLayout(context);
		positiveButton = button(context, buttons);
		negativeButton = button(context, buttons);
		thirdButton = button(context, buttons);
		// Only the third button starts hidden; call setThirdVisible(true) to add it to the row.
		thirdButton.setVisibility(View.GONE);
		root.addView(buttons);
		dialog.setContentView(root);
	}

	private static Button button(Context context, LinearLayout parent) {
		Button b = new Button(context);
		// Zero width with weight 1 lets the visible buttons share the row equally; a GONE button
		// takes no room.
		parent.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	/**
	 * Synchronized so two callers for the same Context cannot each build and cache their own
	 * builder.
	 */
	public static synchronized AlertDialogBuilder with(Context context) {
		WeakReference<AlertDialogBuilder> ref = dialogs.get(context);
		AlertDialogBuilder d = ref == null ? null : ref.get();
		if (d == null) {
			d = new AlertDialogBuilder(context);
			dialogs.put(context, new WeakReference<AlertDialogBuilder>(d));
		}
		return d;
	}

	public AlertDialogBuilder setBackgroundRes(int resId) {
		root.setBackgroundResource(resId);
		return this;
	}

	public AlertDialogBuilder setIcon(Drawable icon) {
		titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return this;
	}

	public AlertDialogBuilder setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public AlertDialogBuilder setTitleColor(int color) {
		titleView.setTextColor(color);
		return this;
	}

	public AlertDialogBuilder setTitleColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot read.
		return setTitleColor(Color.parseColor(color));
	}

	public AlertDialogBuilder setMessage(String message) {
		// The text is parsed as HTML, so tags format it and a literal '<' must be escaped.
		messageView.setText(android.text.Html.fromHtml(message));
		return this;
	}

	public AlertDialogBuilder setMessageColor(String color) {
		messageView.setTextColor(Color.parseColor(color));
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setAnimationDuration(int millis) {
		// Used only by the SlideBottom animation in show(); defaults to 300 ms.
		duration = millis;
		return this;
	}

	public AlertDialogBuilder setAnimationType(AnimationType type) {
		animationType = type;
		return this;
	}

	public AlertDialogBuilder setPositiveText(String text) {
		positiveButton.setText(text);
		return this;
	}

	public AlertDialogBuilder setNegativeText(String text) {
		negativeButton.setText(text);
		return this;
	}

	public AlertDialogBuilder setThirdText(String text) {
		thirdButton.setText(text);
		return this;
	}

	public AlertDialogBuilder setPositiveVisible(boolean visible) {
		positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public AlertDialogBuilder setNegativeVisible(boolean visible) {
		negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public AlertDialogBuilder setThirdVisible(boolean visible) {
		thirdButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public AlertDialogBuilder setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
		return this;
	}

	public AlertDialogBuilder setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
		return this;
	}

	public AlertDialogBuilder setThirdListener(View.OnClickListener listener) {
		thirdButton.setOnClickListener(listener);
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void show() {
		// The animation starts after show(), once root is in the window; with no animation type
		// the dialog just appears.
		dialog.show();
		if (animationType == AnimationType.SlideBottom) {
			// Starts one parent height below its place (Y from 1 to 0, relative to parent) with no
			// horizontal movement.
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
			a.setDuration(duration);
			root.startAnimation(a);
		}
	}
}
