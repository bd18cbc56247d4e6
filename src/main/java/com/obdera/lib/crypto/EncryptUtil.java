/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 lowercase hex
 * chars. sign and the two-argument form are built on this same digest.
 */
package com.obdera.lib.crypto;

import java.security.MessageDigest;

/**
 * MD5 摘要，32位小写十六进制
 */
public class EncryptUtil {

	public static String encrypt(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff turns the signed byte into 0..255, so a byte of -1 formats as "ff" and
				// not as a negative number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** length 16 为32位摘要的中间16位，其余为完整的32位 */
	public static String encrypt(String s, int length) {
		String md5 = encrypt(s);
		return length == 16 ? md5.substring(8, 24) : md5;
	}

	/** 签名：与 encrypt 相同的摘要 */
	public static String sign(String s) {
		return encrypt(s);
	}
}
