/*
 * Static wrapper around one private SharedPreferences file named after the app-name string. init
 * must run before any other call. Writes go to a single shared editor and persist only on commit.
 */
package com.obdera.chinaacc.assistant.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obdera.chinaacc.assistant.R;

public class PreferenceStore {
	private static SharedPreferences prefs;
	private static Editor editor;

	public static void init(Context context) {
		String name = context.getString(R.string.app_name);
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static String getString(String key) {
		// A missing key reads as "".
		return prefs.getString(key, "");
	}

	public static void putString(String key, String val) {
		editor.putString(key, val);
	}

	public static void commit() {
		editor.commit();
	}

}
