/*
 * Wraps one private SharedPreferences file of string counters behind a lazily created singleton.
 * init must run before any instance method, because prefs stays null until then, and each write
 * commits synchronously.
 */
package com.obdera.chinaacc.assistant.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 存储时长计数
 */
public class DayHourStudyCountPrefs {
	public static SharedPreferences prefs;
	private static DayHourStudyCountPrefs instance;

	private static Context context;
	private static String prefsName = "PerDayHourStuCountPre";

	public static void init(Context context) {
		DayHourStudyCountPrefs.context = context;
		prefs = DayHourStudyCountPrefs.context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
	}

	public static DayHourStudyCountPrefs getInstance() {
		if (instance == null) {
			instance = new DayHourStudyCountPrefs();
		}
		return instance;
	}

	/**
	 * Synchronized on the singleton, so writes made through it are serialized.
	 */
	public synchronized void putValue(String key, String value) {
		Editor e = prefs.edit();
		e.putString(key, value);
		e.commit();
	}

	public synchronized String getValue(String key) {
		// Unset keys read as the string "0", not null.
		return prefs.getString(key, "0");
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
