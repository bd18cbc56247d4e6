/*
 * Turns a push message into an activity start. The update action opens DownLoadDailog with the
 * data and title as extras, and the url action opens the data in a viewer. Any other action, or a
 * null action, does nothing.
 */
package com.obdera.frame.jpush.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.frame.jpush.update.DownLoadDailog;

/**
 * 执行推送消息的动作：update 打开升级提示，url 打开网页
 */
public class PushDispatcher {

	public static void execute(Context context, PushMessage message) {
		Intent intent;
		if ("update".equals(message.action)) {
			intent = new Intent(context, DownLoadDailog.class);
			intent.putExtra("NOTIFICATION_URI", message.data);
			intent.putExtra("NOTIFICATION_MESSAGE", message.title);
		} else if ("url".equals(message.action)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.data));
		} else {
			return;
		}
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
