/*
 * Turns a timestamp into a Chinese relative time such as 3天前 by comparing calendar fields of now
 * and the date, from year down to minute, and reporting the first field whose difference is
 * positive.
 */
package com.obdera.frame.jpush.history;

import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter {

	public static String formatRelative(long time) {
		return formatRelative(new Date(time));
	}

	public static String formatRelative(Date date) {
		Calendar cal = Calendar.getInstance();
		String timeDelt = "";
		if (cal.get(Calendar.YEAR) - (date.getYear() + 1900) > 0) {
			int year = cal.get(Calendar.YEAR) - (date.getYear() + 1900);
			if (year == 1) {
				// Across exactly one year boundary months are counted instead: date in November,
				// now February gives 12 - 10 + 1 = 3, so 3月前; a result of 12 or more falls back to
				// 1年前.
				int monthDelt = 12 - date.getMonth();
				monthDelt += cal.get(Calendar.MONTH);
				if (monthDelt < 12)
					return monthDelt + "月前";
			}
			return year + "年前";
		} else if (cal.get(Calendar.MONTH) - date.getMonth() > 0) {
			timeDelt = cal.get(Calendar.MONTH) - date.getMonth() + "月前";
		} else if (cal.get(Calendar.DAY_OF_MONTH) - date.getDate() > 0) {
			timeDelt = cal.get(Calendar.DAY_OF_MONTH) - date.getDate() + "天前";
		} else if (cal.get(Calendar.HOUR_OF_DAY) - date.getHours() > 0) {
			timeDelt = cal.get(Calendar.HOUR_OF_DAY) - date.getHours() + "小时前";
		} else if (cal.get(Calendar.MINUTE) - date.getMinutes() > 0) {
			timeDelt = cal.get(Calendar.MINUTE) - date.getMinutes() + "分钟前";
		} else {
			// Reached when no field from month down to minute is ahead of the date's, such as a
			// date within the current minute.
			timeDelt = "1分钟前";
		}
		return timeDelt;
	}

}
