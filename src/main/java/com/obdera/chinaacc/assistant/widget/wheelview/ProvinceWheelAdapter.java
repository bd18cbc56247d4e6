/*
 * Wheel adapter whose first entry is a fixed 保密 item, followed by the provinces' values.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

import android.content.Context;

import com.obdera.chinaacc.assistant.app.entity.KeyValue;

import java.util.List;

/**
 * 省份：第 0 项为“保密”，其后依次为各省
 */
public class ProvinceWheelAdapter extends WheelAdapter {

	private final List<KeyValue> provinces;

	public ProvinceWheelAdapter(Context context, int count, List<KeyValue> provinces, WheelView wheel) {
		super(context);
		this.provinces = provinces;
	}

	@Override
	public int getItemsCount() {
		return provinces.size() + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// The extra first item shifts every index by one: index 3 shows provinces.get(2).
		return index == 0 ? "保密" : provinces.get(index - 1).getValue();
	}
}
