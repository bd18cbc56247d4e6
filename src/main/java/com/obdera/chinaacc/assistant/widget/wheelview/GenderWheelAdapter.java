/*
 * Wheel adapter with three fixed entries; index 0 is 保密, 1 is 男 and 2 is 女.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

import android.content.Context;

/**
 * 保密、男、女
 */
public class GenderWheelAdapter extends WheelAdapter {

	private static final String[] GENDERS = { "保密", "男", "女" };

	public GenderWheelAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemsCount() {
		return GENDERS.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return GENDERS[index];
	}
}
