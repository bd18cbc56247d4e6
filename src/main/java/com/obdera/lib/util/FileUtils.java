/*
 * Wraps java.io.File operations so they report success as a boolean. It also writes UTF-8 text to
 * a path, first passing the text through CryptoUtil.encrypt when a key is given.
 */
package com.obdera.lib.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	public static boolean makeDirectory(String path) {
		File f = new File(path);
		// True when the directory already exists or mkdirs made it with all its parents. A regular
		// file already at the path gives false.
		return f.isDirectory() || f.mkdirs();
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		// A missing file gives false without trying to delete.
		return f.exists() && f.delete();
	}

	public static boolean moveFile(File from, File to) {
		return from.renameTo(to);
	}

	/** 写入文本文件（UTF-8）；key 非空时先用它加密 */
	public static boolean writeFile(String path, String content, String key) {
		try {
			String text = StringUtils.isEmpty(key) ? content : com.obdera.lib.crypto.CryptoUtil.encrypt(key, content);
			// FileOutputStream replaces any existing file. Any exception, including one from the
			// key step, gives false.
			java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(path), "UTF-8");
			out.write(text);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 新建目录（含上级目录） */
	public static boolean createDir(String path) {
		return makeDirectory(path);
	}

	public static boolean createDirectory(String path) {
		return makeDirectory(path);
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}
