/*
 * Static helpers that convert date strings in "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" form
 * into display strings. parseDate tries the seconds form and then the minute form, giving null for
 * empty or unparseable text. formatMinute and formatTime turn that null into "".
 */
package com.obdera.chinaacc.assistant.faq.util;

import com.obdera.lib.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaqDateUtils {

	/**
	 * These formatters are shared statically and use the default locale and time zone.
	 */
	private static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DOTTED_DATE_FORMAT = new SimpleDateFormat(
			"yyyy.M.d HH:mm");
	public static final SimpleDateFormat DAY_MONTH_FORMAT = new SimpleDateFormat(
			"d/M HH:mm");
	private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"HH:mm");

	/**
	 * 例：2014-02-11 22:10
	 */
	public static String formatMinute(Date date) {
		return date != null ? MINUTE_FORMAT.format(date) : "";
	}
	
	/**
	 * 防止为空或异常
	 */
	public static String formatMinuteString(String date){
		return formatMinute(parseDate(date));
	}
	public static Date parseDate(String time) {
		Date parseDate = null;
		if (StringUtils.isNotEmpty(time)) {
			try {
				// A value such as "2014-02-11 22:10" has no seconds, so it fails here and is then
				// parsed by MINUTE_FORMAT below.
				parseDate = FULL_FORMAT.parse(time);
			} catch (ParseException e) {
				try {
					parseDate = MINUTE_FORMAT.parse(time);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		return parseDate;
	}

	// 例：2014-02-11 22
	public static String formatHour(Date date) {
		// Unlike formatMinute, this does no null check, so it expects a non-null date.
		return HOUR_FORMAT.format(date);
	}


	/**
	 * 例：15:10
	 */
	public static String formatTime(String time) {
		Date date = null;
		try {
			date = FULL_FORMAT.parse(time);
		} catch (ParseException e) {
			// parseDate repeats the seconds form before trying minutes. For example, "2014-02-11
			// 15:10" reaches this point and gives "15:10".
			date = parseDate(time);
		}
		// Accepts the seconds or minute form; anything else gives "".
		return date != null ? TIME_FORMAT.format(date) : "";
	}
}
