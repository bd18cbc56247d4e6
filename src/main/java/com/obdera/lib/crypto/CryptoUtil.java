package com.obdera.lib.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密（AES，密钥由口令的MD5得出），加解密用同一口令
 */
public class CryptoUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		// The key is the 16-byte MD5 of the UTF-8 passphrase, so AES runs with a 128-bit key.
		byte[] k = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}

	public static String encrypt(String key, String text) throws BadPaddingException {
		try {
			// Base64 without line breaks; decrypt decodes with the same flag.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (BadPaddingException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 密钥不对时抛出 BadPaddingException */
	public static String decrypt(String key, String text) throws BadPaddingException {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (BadPaddingException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 把流加密写入文件 out，成功为 true */
	public static boolean encrypt(InputStream in, File out, String key) {
		try {
			FileOutputStream os = new FileOutputStream(out);
			CipherInputStream cin = new CipherInputStream(in, cipher(Cipher.ENCRYPT_MODE, key));
			byte[] buf = new byte[8192];
			// Stops when read returns 0 or -1.
			for (int n; (n = cin.read(buf)) > 0; ) {
				os.write(buf, 0, n);
			}
			os.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 把 encrypt 写出的文件解密写入 out，成功为 true */
	public static boolean decrypt(File src, RandomAccessFile out, String key) {
		// Reads what the stream encrypt wrote, with the same key; out is closed here on success.
		try {
			CipherInputStream cin = new CipherInputStream(new FileInputStream(src), cipher(Cipher.DECRYPT_MODE, key));
			byte[] buf = new byte[8192];
			// Truncates out first so shorter plaintext leaves no old trailing bytes.
			out.setLength(0);
			for (int n; (n = cin.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			cin.close();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
