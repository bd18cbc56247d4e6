/*
 * Encodes text as percent escapes, %XX for chars below 256 and %uXXXX above that, and decodes both
 * forms back into chars.
 */
package com.obdera.lib.codec;

/**
 * 与 JavaScript 的 escape()/unescape() 相同的编码，讲义内容经它传给页面脚本
 */
public class EscapeUtil {

	public static String escape(String src) {
		// Six chars for each input char is room for the longest form, %uXXXX.
		StringBuilder sb = new StringBuilder(src.length() * 6);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Kept as they are: letters and digits below 256, and the seven symbols @*_+-./.
			if (Character.isLetterOrDigit(c) && c < 256 || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append("%u").append(String.format("%04X", (int) c));
			}
		}
		return sb.toString();
	}

	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		for (int i = 0; i < src.length(); ) {
			char c = src.charAt(i);
			// The %u form needs five more chars after the percent. With fewer, the two-char form
			// is tried, and a % followed by fewer than two chars is copied as it is. Chars that
			// are not hex digits throw NumberFormatException.
			if (c == '%' && i + 6 <= src.length() && src.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && i + 3 <= src.length()) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}
}
