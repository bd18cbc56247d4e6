/*
 * Extracts a zip archive into a directory entry by entry and reports the result as a boolean; an
 * empty archive returns true.
 */
package com.obdera.frame.cwarepackage.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 课件压缩包
 */
public class CwareZipUtil {

	/** 把 zip 解压到目录 dir（key 为课件的密钥，压缩包本身不加密），成功为 true */
	public static boolean unzip(String zip, String dir, String key) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			byte[] buf = new byte[8192];
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				File out = new File(dir, e.getName());
				// Skips entries whose canonical path falls outside dir; with dir "/d", "../x"
				// resolves to "/x" and is dropped.
				if (!out.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(out);
				for (int n; (n = in.read(buf)) > 0; ) {
					os.write(buf, 0, n);
				}
				os.close();
			}
			in.close();
			return true;
		} catch (Exception e) {
			// Files written before the failure stay on disk.
			return false;
		}
	}
}
