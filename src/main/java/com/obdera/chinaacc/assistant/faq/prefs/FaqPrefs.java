/*
 * Stores FAQ counters as strings in the private SharedPreferences file "faq_pre", writing each
 * change synchronously with commit.
 */
package com.obdera.chinaacc.assistant.faq.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 答疑配置信息
 * 
 */
public class FaqPrefs {
	public static void put(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("faq_pre",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String get(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("faq_pre",
				Context.MODE_PRIVATE);
		// A missing key reads as "0", so callers can always parse the result as a number.
		return sp.getString(key, "0");
	}

	/**
	 * A null bookId selects the total under "faq_all_answer_count"; otherwise the bookId itself is
	 * the key. The count never drops below zero: "1" becomes "0", and "0" stays "0".
	 */
	public static void decrementCount(Context context, String bookId) {
		SharedPreferences sp = context.getSharedPreferences("faq_pre",
				Context.MODE_PRIVATE);
		if (bookId == null) {
			int count = Integer.parseInt(sp.getString("faq_all_answer_count",
					"0"));
			if (count != 0) {
				count--;
				FaqPrefs.put(context, "faq_all_answer_count", String
						.valueOf(count));
			}
		} else {
			int count = Integer.parseInt(sp.getString(bookId, "0"));
			if (count != 0) {
				count--;
				FaqPrefs.put(context, bookId, String.valueOf(count));
			}
		}
	}

	/**
	 * Removes every key in the file, including the cached total and any per-book counts.
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences("faq_pre",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
