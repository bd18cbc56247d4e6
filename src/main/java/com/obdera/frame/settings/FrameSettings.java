/*
 * Keeps one lazily created instance over the private "frame_settings" preferences file, which
 * holds the "total_use_time" long. The first getInstance call needs BaseApplication.appContext to
 * be set already.
 */
package com.obdera.frame.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 框架自身的配置存储：界面显示的累计时间
 */
public class FrameSettings {

	private static FrameSettings instance;

	private final SharedPreferences preferences;

	private FrameSettings() {
		preferences = BaseApplication.appContext.getSharedPreferences("frame_settings",
				Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so two threads making the first call at the same moment still end up with a
	 * single instance.
	 */
	public static synchronized FrameSettings getInstance() {
		if (instance == null) {
			instance = new FrameSettings();
		}
		return instance;
	}

	public synchronized long getTotalUseTime() {
		// Gives 0 until a time has been stored.
		return preferences.getLong("total_use_time", 0);
	}

	public synchronized void setTotalUseTime(long time) {
		// commit writes before it returns, so a getTotalUseTime right after sees the new value;
		// the boolean that commit returns is ignored.
		preferences.edit().putLong("total_use_time", time).commit();
	}
}
