/*
 * Checks the external storage mount state and free space and gives the external storage root. It
 * also keeps a concurrent map from picture URLs to local file paths.
 */
package com.obdera.lib.util;

import android.os.Environment;

/**
 * SD卡状态
 */
public class StorageUtils {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdcardAvailable() {
		return isSdCardMounted();
	}

	/** SD 卡的根目录 */
	public static String getMountPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** path 所在的存储还有空间（至少 10MB） */
	public static boolean hasAvailableSpace(String path) {
		// The threshold is 10 × 1024 × 1024 = 10,485,760 bytes. Enough space either at path or at
		// the external root is sufficient, so a full path still returns true when the external
		// root has room.
		return new java.io.File(path).getUsableSpace() > 10L * 1024 * 1024 || new java.io.File(getMountPath()).getUsableSpace() > 10L * 1024 * 1024;
	}

	/** path 所在的存储剩余空间不为零 */
	public static boolean hasFreeSpace(String path) {
		return new java.io.File(path).getUsableSpace() > 0 || new java.io.File(getMountPath()).getUsableSpace() > 0;
	}

	/** 讲义中图片的地址与本地文件 */
	private static final java.util.Map<String, String> pictures = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public static void put(String url, String path) {
		// A null url or path throws NullPointerException, because ConcurrentHashMap rejects nulls;
		// an url that is already there is overwritten.
		pictures.put(url, path);
	}
}
