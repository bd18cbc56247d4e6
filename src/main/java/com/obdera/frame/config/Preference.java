/*
 * Singleton over the "paper_prefs" store, which needs BaseApplication.appContext to be set first.
 * The background color falls back to "#FFFFFF" when nothing is stored.
 */
package com.obdera.frame.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 讲义的显示设置
 */
public class Preference {

	private static Preference instance;
	private final SharedPreferences prefs = BaseApplication.appContext
			.getSharedPreferences("paper_prefs", Context.MODE_PRIVATE);

	public static synchronized Preference getInstance() {
		if (instance == null) {
			instance = new Preference();
		}
		return instance;
	}

	/** 讲义背景色（CSS 颜色） */
	public String getBackgroundColor() {
		return prefs.getString("background_color", "#FFFFFF");
	}
}
