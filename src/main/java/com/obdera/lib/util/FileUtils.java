package com.obdera.lib.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	public static boolean makeDirectory(String path) {
		File f = new File(path);
		return f.isDirectory() || f.mkdirs();
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.exists() && f.delete();
	}

	public static boolean moveFile(File from, File to) {
		return from.renameTo(to);
	}
}
