/*
 * Wheel adapter listing every integer from min to max inclusive, item index i showing min + i.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

import android.content.Context;

/**
 * min 到 max 的整数
 */
public class NumberWheelAdapter extends WheelAdapter {

	private final int min;
	private final int max;

	public NumberWheelAdapter(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: min 1 and max 12 give 12 items, index 0 showing "1" and index 11
		// showing "12".
		return max - min + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(min + index);
	}
}
