/*
 * Decrypts Base64 text with DES/ECB/PKCS5Padding, keyed by the first 8 bytes of the MD5 digest of
 * the personal_key property. Any failure, including a missing property or bad input, yields an
 * empty string.
 */
package com.obdera.frame.crypto;

import android.util.Base64;

import com.obdera.frame.config.AppConfig;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 注册页面传回的密码、手机号的解密（DES，密钥由配置的 personal_key 得出）
 */
public class DesUtil {

	public static String decrypt(String text) {
		try {
			String key = AppConfig.getInstance().getProperties().getProperty("personal_key");
			byte[] k = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), 8);
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"));
			return new String(c.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
