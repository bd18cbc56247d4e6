package com.obdera.lib.util;

import android.os.Environment;

/**
 * SD卡状态
 */
public class StorageUtils {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
