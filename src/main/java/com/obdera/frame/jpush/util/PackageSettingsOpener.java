/*
 * Opens the system details page for the named package; FLAG_ACTIVITY_NEW_TASK lets a non-activity
 * context start it.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开某个应用的系统设置页
 */
public class PackageSettingsOpener {

	public static void open(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
