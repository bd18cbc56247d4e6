/*
 * Tracks open activities in a static list that every AppManager instance shares, and exitApp
 * finishes them all and empties it. getSign reads the first signing certificate of the app's own
 * package and passes its character form through EncryptUtil.encrypt.
 */
package com.obdera.frame.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的页面列表，退出应用时逐个关闭
 */
public class AppManager {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 安装包签名的摘要，取不到时为空 */
	public static String getSign(Context context) {
		try {
			android.content.pm.Signature[] signs = context.getPackageManager().getPackageInfo(
					context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES).signatures;
			return signs == null || signs.length == 0 ? "" : com.obdera.lib.crypto.EncryptUtil.encrypt(signs[0].toCharsString());
		} catch (Exception e) {
			return "";
		}
	}

	public static void exitApp(Context context) {
		// Iterates over a copy so that removals made while finishing don't break the loop.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}
}
