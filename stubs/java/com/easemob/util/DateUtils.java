/* Stand-in for the Easemob chat SDK: message time text. */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /** HH:mm for today, MM-dd HH:mm for earlier days. */
    public static String getTimestampString(Date date) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        boolean today = day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm").format(date);
    }
}
