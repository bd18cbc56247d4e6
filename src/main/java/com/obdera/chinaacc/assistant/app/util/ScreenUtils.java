/*
 * Static helpers for display metrics and for formatting a duration in seconds.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** {宽, 高} 像素 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 秒数显示为“x小时y分钟” */
	public static String formatTime(String seconds) {
		long s;
		try {
			s = Long.parseLong(seconds.trim());
		} catch (Exception e) {
			return "0分钟";
		}
		// 7384 seconds gives h=2 and m=184/60=3, so "2小时3分钟". Leftover seconds are dropped. Null
		// or non-numeric input returns "0分钟" through the catch.
		long h = s / 3600, m = s % 3600 / 60;
		return h > 0 ? h + "小时" + m + "分钟" : m + "分钟";
	}
}
