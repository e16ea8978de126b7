/*
 * Calendar and date-pattern helpers that use the device's default time zone and locale.
 */
package com.sydalio.daijia.alliance.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class DateUtil {

    public static int getHourOfDay(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // HOUR_OF_DAY is the 24-hour value, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String formatDate(long time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(time));
    }
}
