/*
 * Encrypts strings and files with AES in CBC mode under a password. Each call draws a fresh
 * 16-byte salt and IV, derives an AES-128 key from the password and salt with PBKDF2-HMAC-SHA256
 * over 10000 rounds, and writes salt, IV and ciphertext in that order. The decrypt methods read
 * salt and IV back from the first 32 bytes to rebuild the same cipher. String forms travel as
 * Base64 without line breaks, and stream forms return false on failure.
 */
package com.obdera.lib.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密（AES/CBC，密钥由口令加随机盐经 PBKDF2 得出，向量随机），加解密用同一口令；
 * 密文以 16 字节盐、16 字节向量开头
 */
public class CryptoUtil {

	/**
	 * Length of the salt and of the IV alike, so every header is 2 * HEAD = 32 bytes.
	 */
	private static final int HEAD = 16;

	private static Cipher cipher(int mode, String key, byte[] salt, byte[] iv) throws Exception {
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(key.toCharArray(), salt, 10000, 128)).getEncoded();
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return c;
	}

	private static byte[] random() {
		byte[] b = new byte[HEAD];
		new SecureRandom().nextBytes(b);
		return b;
	}

	public static String encrypt(String key, String text) throws BadPaddingException {
		try {
			// A 5-byte text pads to one 16-byte block, giving 16 + 16 + 16 = 48 bytes, or 64
			// Base64 characters. An empty text still gives one padding block.
			byte[] salt = random(), iv = random();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(salt);
			out.write(iv);
			out.write(cipher(Cipher.ENCRYPT_MODE, key, salt, iv).doFinal(text.getBytes("UTF-8")));
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (BadPaddingException e) {
			// Rethrown on its own so callers can tell it apart from other failures, which are
			// wrapped as IllegalStateException.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 密钥不对时抛出 BadPaddingException */
	public static String decrypt(String key, String text) throws BadPaddingException {
		try {
			// Decoded input shorter than the 32-byte header ends in an exception that leaves as
			// IllegalStateException.
			byte[] all = Base64.decode(text, Base64.NO_WRAP);
			Cipher c = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, HEAD), Arrays.copyOfRange(all, HEAD, 2 * HEAD));
			return new String(c.doFinal(all, 2 * HEAD, all.length - 2 * HEAD), "UTF-8");
		} catch (BadPaddingException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 把流加密写入文件 out，成功为 true */
	public static boolean encrypt(InputStream in, File out, String key) {
		try {
			byte[] salt = random(), iv = random();
			FileOutputStream os = new FileOutputStream(out);
			os.write(salt);
			os.write(iv);
			CipherInputStream cin = new CipherInputStream(in, cipher(Cipher.ENCRYPT_MODE, key, salt, iv));
			byte[] buf = new byte[8192];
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
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(src));
			byte[] salt = new byte[HEAD], iv = new byte[HEAD];
			in.readFully(salt);
			in.readFully(iv);
			CipherInputStream cin = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, salt, iv));
			byte[] buf = new byte[8192];
			// Empties out first so bytes of earlier, longer content can't remain after the
			// plaintext. The caller's out is closed below as well.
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
