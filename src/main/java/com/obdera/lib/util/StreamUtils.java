/*
 * Reads an input stream fully into memory and decodes it as UTF-8.
 */
package com.obdera.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtils {

	/** 按 UTF-8 读出流的全部内容，读取失败时为 null */
	public static String readString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads 8 KB at a time until read returns -1 (or 0). The stream is left open, and
			// closing it is the caller's job.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
