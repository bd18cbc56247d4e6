/*
 * Gives device values: the secure Android ID with a fixed fallback, the OS release string and the
 * cache directory path. The other members pass through to getDeviceId or AppUtils.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An empty or blank ID, or the literal text "null" (as StringUtils.isEmpty judges it), is
		// replaced with a fixed 16-character fallback.
		return StringUtils.isEmpty(id) ? "0000000000000000" : id;
	}

	public static String getDeviceCode(Context context) {
		return getDeviceId(context);
	}

	/** 系统版本 */
	public static String getLevel(Context context) {
		// The release name, such as "4.4.2", not the SDK level number.
		return android.os.Build.VERSION.RELEASE;
	}

	/** 设备标识 */
	public static String getMid(Context context) {
		return getDeviceId(context);
	}

	public static String getVersionName(Context context) {
		return AppUtils.getVersionName(context);
	}

	public static String getAppKey(Context context) {
		return AppUtils.getAppKey(context);
	}

	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}
}
