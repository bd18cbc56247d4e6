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
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void exitApp(Context context) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}
}
