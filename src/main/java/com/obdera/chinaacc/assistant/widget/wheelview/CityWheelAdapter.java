/*
 * Wheel adapter over a list of cities, each shown by its label. setItems replaces the list; the
 * caller then calls notifyDataChanged so the wheel re-clamps its current item to the new count.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

import android.content.Context;

import com.obdera.chinaacc.assistant.app.entity.TripleTag;

import java.util.List;

/**
 * 所选省份的城市
 */
public class CityWheelAdapter extends WheelAdapter {

	private List<TripleTag> cities;

	public CityWheelAdapter(Context context, int count, List<TripleTag> cities, WheelView wheel) {
		super(context);
		this.cities = cities;
	}

	public void setItems(List<TripleTag> cities) {
		this.cities = cities;
	}

	@Override
	public int getItemsCount() {
		return cities.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		String label = cities.get(index).getLabel();
		// WheelView calls toString on this text, so a missing label shows as an empty string
		// instead of failing.
		return label == null ? "" : label;
	}
}
