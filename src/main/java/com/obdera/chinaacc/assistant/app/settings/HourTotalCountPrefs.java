/*
 * Records which hours have been marked, one key per hour, in a private SharedPreferences file
 * behind a lazily created singleton. init must run before use; markHour stores 1 under the key, so
 * only the presence of a key carries meaning, and getAll returns every marked key.
 */
package com.obdera.chinaacc.assistant.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

/**
 * 时长计数
 * */
public class HourTotalCountPrefs {
	public static SharedPreferences prefs;
	private static HourTotalCountPrefs instance;

	private static Context context;
	private static String prefsName = "PerHourTotalCountPre";

	public static void init(Context context) {
		HourTotalCountPrefs.context = context;
		prefs = HourTotalCountPrefs.context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
	}

	public static HourTotalCountPrefs getInstance() {
		if (instance == null) {
			instance = new HourTotalCountPrefs();
		}
		return instance;
	}

	public synchronized void markHour(String key) {
		Editor e = prefs.edit();
		e.putInt(key, 1);
		e.commit();
	}

	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, Integer> getAll() {
		// Unchecked cast; each value is the Integer 1 when only markHour has written the file.
		return (HashMap<String, Integer>) prefs.getAll();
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
