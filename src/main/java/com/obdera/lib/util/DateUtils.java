/*
 * Formats dates with the fixed patterns yyyy-MM-dd and yyyy-MM-dd HH:mm:ss in the default locale
 * and time zone. It parses the second pattern back and checks text against the first. Several
 * public names are aliases that give the same two formats.
 */
package com.obdera.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	private static String fmt(String pattern, Date date) {
		// A new SimpleDateFormat is made on each call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date) {
		return fmt("yyyy-MM-dd", date);
	}

	public static String formatDateTime(Date date) {
		return fmt("yyyy-MM-dd HH:mm:ss", date);
	}

	public static String format(Date date) {
		return formatDateTime(date);
	}

	public static String formatTime(Date date) {
		return formatDateTime(date);
	}

	public static String getCurrentDate() {
		return formatDate(new Date());
	}

	public static String getCurrentTime() {
		return formatDateTime(new Date());
	}

	public static String getCurrentDateTime() {
		return getCurrentTime();
	}

	public static String now() {
		return getCurrentTime();
	}

	public static Date parseDateTime(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (ParseException e) {
			// Text that does not parse gives null, so callers must check the result.
			return null;
		}
	}

	/** yyyy-MM-dd 形式且为合法日期 */
	public static boolean isValidDate(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects dates that do not exist, such as 2023-02-30, which lenient mode
		// would roll over into March.
		f.setLenient(false);
		try {
			// The regex allows a month and day of one or two digits, so 2024-2-9 passes. A null
			// string gives false before any parsing.
			return s != null && s.matches("\\d{4}-\\d{1,2}-\\d{1,2}") && f.parse(s) != null;
		} catch (ParseException e) {
			return false;
		}
	}
}
