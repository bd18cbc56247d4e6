/*
 * Reads the installed package's version and identity from PackageManager and gives out device,
 * channel, level and token values. getDeviceId and getToken both end in DeviceUtils.getDeviceId.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息：版本、设备、渠道
 */
public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot find itself reports "1.0", so version comparisons still get a
			// name they can parse.
			return "1.0";
		}
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Unlike getVersionName, this rethrows the lookup failure as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceId(Context context) {
		return DeviceUtils.getDeviceId(context);
	}

	/**
	 * Returns "0" for any context.
	 */
	public static String getChannelId(Context context) {
		return "0";
	}

	public static String getMemberLevel(Context context) {
		return "0";
	}

	public static String getToken(Context context) {
		return getDeviceId(context);
	}
}
