/*
 * String helpers: an emptiness test that also counts blank text and the text "null", URL query
 * building with UTF-8 encoding, host replacement in an URL, and regex checks for text, letters,
 * passwords and digits.
 */
package com.obdera.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		// Blank strings and the exact text "null" count as empty, so "  " and "null" give true
		// while "NULL" gives false.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String encode(String s) {
		try {
			// Null is encoded as an empty string, and spaces become "+" as URLEncoder does.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** url?k=v&k2=v2，值经过编码 */
	public static String buildUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// An url that already carries a query gets '&' instead of '?', so "a?x=1" with {y: "b c"}
		// gives "a?x=1&y=b+c". Keys are appended without encoding, in the map's iteration order.
		sb.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(e.getKey()).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	public static String appendParams(String url, Map<String, String> params) {
		return buildUrl(url, params);
	}

	/** 替换url中的主机（连同端口） */
	public static String replaceHost(String url, String host) {
		if (isEmpty(url) || isEmpty(host)) {
			return url;
		}
		return url.replaceFirst("^(\\w+://)[^/]+", "$1" + host);
	}

	public static String formatText(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/** 只含汉字、字母、数字和常用标点 */
	public static boolean isLegalText(String s) {
		// Rejects only text that contains <, >, ', " or a backslash; null gives false.
		return s != null && !s.matches(".*[<>'\"\\\\].*");
	}

	public static boolean isLetterOrDigit(String s) {
		return s != null && s.matches("[A-Za-z0-9]+");
	}

	/** 6-16位字母或数字 */
	public static boolean isValidPassword(String s) {
		return s != null && s.matches("[A-Za-z0-9]{6,16}");
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+");
	}
}
