/*
 * Shows download progress as one ongoing notification whose title and percentage are rewritten on
 * each update; cancel removes it.
 */
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 下载进度的通知：标题与百分比，完成或取消时移除
 */
public class DownloadNotification {

	/**
	 * Every instance posts under this one id, so a second download's notification replaces the
	 * first one's, and cancel removes whichever is showing.
	 */
	private static final int ID = 0x0D0;
	private final NotificationManager manager;
	private final Notification.Builder builder;

	private DownloadNotification(Context context, String title, int icon) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(title).setOngoing(true);
	}

	public static DownloadNotification create(Context context, String title, int icon) {
		return new DownloadNotification(context, title, icon);
	}

	public void update(int percent, String title) {
		// The progress maximum is 100, so percent is read on a 0..100 scale. The ongoing flag set
		// in the constructor keeps the notification from being swiped away.
		builder.setContentTitle(title).setContentText(percent + "%").setProgress(100, percent, false);
		manager.notify(ID, builder.build());
	}

	public void cancel() {
		manager.cancel(ID);
	}
}
