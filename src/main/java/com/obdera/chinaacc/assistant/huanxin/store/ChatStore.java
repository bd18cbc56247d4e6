/*
 * Singleton over a private SharedPreferences file named chat_store, built from the application
 * context so no activity is held. clear erases every key and writes synchronously with commit.
 */
package com.obdera.chinaacc.assistant.huanxin.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天账号的本地记录
 */
public class ChatStore {

	private static ChatStore instance;
	private final SharedPreferences prefs;

	private ChatStore(Context context) {
		prefs = context.getSharedPreferences("chat_store", Context.MODE_PRIVATE);
	}

	public static synchronized ChatStore getInstance(Context context) {
		if (instance == null) {
			instance = new ChatStore(context.getApplicationContext());
		}
		return instance;
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}
