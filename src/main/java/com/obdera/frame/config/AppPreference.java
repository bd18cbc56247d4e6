/*
 * Singleton over the "frame_prefs" store; BaseApplication.appContext must be set before the first
 * getInstance, because the field initializer reads it. The member level flag is true when unset,
 * and setting it commits synchronously.
 */
package com.obdera.frame.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 框架的设置：会员级别是否还需上报
 */
public class AppPreference {

	private static AppPreference instance;
	private final SharedPreferences prefs = BaseApplication.appContext
			.getSharedPreferences("frame_prefs", Context.MODE_PRIVATE);

	public static synchronized AppPreference getInstance() {
		if (instance == null) {
			instance = new AppPreference();
		}
		return instance;
	}

	public boolean isMemberLevelUpdateNeeded() {
		return prefs.getBoolean("member_level_update", true);
	}

	public void setMemberLevelUpdateNeeded(boolean needed) {
		prefs.edit().putBoolean("member_level_update", needed).commit();
	}
}
