/*
 * Base for the text items a WheelView shows. setViewAdapter links the adapter to its wheel through
 * attach, and notifyDataChanged uses that link to re-clamp the current item and redraw.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

import android.content.Context;

/**
 * 轮盘的文字项；数据变化后调用 notifyDataChanged 重绘轮盘
 */
public abstract class WheelAdapter {

	protected final Context context;
	private WheelView wheel;

	protected WheelAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	void attach(WheelView wheel) {
		this.wheel = wheel;
	}

	public void notifyDataChanged() {
		if (wheel != null) {
			// Setting the same index again clamps it to the new item count and notifies listeners
			// if it moved.
			wheel.setCurrentItem(wheel.getCurrentItem());
			wheel.invalidate();
		}
	}
}
