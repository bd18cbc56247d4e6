/*
 * Reports whether the running SDK level is at least FROYO (API 8).
 */
package com.obdera.lib.util;

import android.os.Build;

/**
 * 系统版本能力
 */
public class EnvUtils {

	/** Context.getExternalFilesDir 可用（Android 2.2 起） */
	public static boolean supportsAppFilesDir() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
