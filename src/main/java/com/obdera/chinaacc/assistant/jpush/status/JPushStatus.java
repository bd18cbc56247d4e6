/*
 * Static helpers for push state: one sends a login or logout broadcast action, two count history
 * rows through the provider. Both counts query historyUri with a count(_id) projection and read
 * the first column of the first row, returning 0 when the cursor is null or empty.
 */
package com.obdera.chinaacc.assistant.jpush.status;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obdera.chinaacc.assistant.jpush.JPushHistoryContentProvider;

public class JPushStatus {

	/**
	 * 发送登录或登出广播
	 */
	public static void sendLoginBroadcast(Context context, boolean isLogin) {

		Intent intent = new Intent();
		if (isLogin) {
			intent.setAction("com.obdera.chinaacc.assistant.Login");
		} else {
			intent.setAction("com.obdera.chinaacc.assistant.Logout");
		}

		context.sendBroadcast(intent);
	}

	/**
	 * 获得未读广播数
	 */
	public static int getUnreadCount(Context context) {
		int result = 0;
		// Rows with state 0 include those inserted without an explicit state, since the provider
		// defaults state to false.
		Cursor cursor = context.getContentResolver().query(
				JPushHistoryContentProvider.historyUri,
				new String[] { "count(_id)" },
				"state=?", new String[] { "0" }, null);
		if (cursor != null&&cursor.moveToFirst()) {
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}

	/**
	 * 获得广播总数
	 */
	public static int getTotalCount(Context context) {
		int result = 0;
		// With no selection the provider limits the count to rows whose package is this context's
		// package name.
		Cursor cursor = context.getContentResolver().query(
				JPushHistoryContentProvider.historyUri,
				new String[] { "count(_id)" }, null, null,
				null);
		if (cursor != null&&cursor.moveToFirst()) {
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}
}
