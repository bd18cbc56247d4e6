/*
 * Converts between a number of seconds and colon-separated clock text.
 */
package com.obdera.lib.util;

/**
 * 时长与 hh:mm:ss 之间的转换
 */
public class TimeFormat {

	/** 秒数为 mm:ss，满一小时为 hh:mm:ss */
	public static String format(int seconds) {
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		// For example, 3725 gives h=1, m=2, s=5 and "01:02:05", while 125 gives "02:05".
		return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	/** hh:mm:ss 或 mm:ss 的秒数 */
	public static int toSeconds(String time) {
		int seconds = 0;
		if (time != null && time.trim().length() > 0) {
			for (String part : time.trim().split(":")) {
				// Each part multiplies the running total by 60 before it is added, so "1:02:05"
				// gives (1×60+2)×60+5 = 3725. Null or blank text gives 0, and a part that is not a
				// number throws NumberFormatException.
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		}
		return seconds;
	}
}
