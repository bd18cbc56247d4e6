/*
 * Stores per-key string values in a private SharedPreferences file, reached through a lazily
 * created singleton; init must run first because prefs is null until then. Writes commit
 * synchronously, unset keys read as "0", and getAll returns the whole file at once.
 */
package com.obdera.chinaacc.assistant.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

/**
 * 存储当天的保存时间
 */
public class DayUseTimePrefs {
	public static SharedPreferences prefs;
	private static DayUseTimePrefs instance;

	private static Context context;
	private static String prefsName = "PerDayUseTimePre";

	public static void init(Context context) {
		DayUseTimePrefs.context = context;
		prefs = DayUseTimePrefs.context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
	}

	public static DayUseTimePrefs getInstance() {
		if (instance == null) {
			instance = new DayUseTimePrefs();
		}
		return instance;
	}

	public synchronized void putValue(String key, String value) {
		Editor e = prefs.edit();
		e.putString(key, value);
		e.commit();
	}

	public synchronized String getValue(String key) {
		return prefs.getString(key, "0");
	}

	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, String> getAll() {
		// Unchecked cast of the preferences map; its values are whatever types were stored, which
		// are strings when only putValue wrote the file.
		return (HashMap<String, String>) prefs.getAll();
	}

	/**
	 * 清除所有值
	 * */
	public synchronized void clear() {
		Editor e = prefs.edit();
		e.clear();
		e.commit();
	}
}
