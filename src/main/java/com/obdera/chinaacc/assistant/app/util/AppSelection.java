/*
 * Holds one selected recommended app and opens it on request. It tries the installed package's
 * launch intent first, then falls back to viewing the stored download address, and does nothing if
 * neither exists or no app is selected.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.chinaacc.assistant.app.entity.StudyRecord;

/**
 * 打开推荐的应用：已安装则启动，否则打开下载地址
 */
public class AppSelection {

	private final Context context;
	private StudyRecord app;

	public AppSelection(Context context) {
		this.context = context;
	}

	public void setSelectedApp(StudyRecord app) {
		this.app = app;
	}

	public void openSelectedApp() {
		if (app == null) {
			return;
		}
		// 推荐应用的包名存于 userId，下载地址存于 createTime（见 MoreAppDao 的列对应）
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(String.valueOf(app.getUserId()));
		if (intent == null && app.getCreateTime() != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getCreateTime()));
		}
		if (intent != null) {
			// The flag lets startActivity work when the given context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
