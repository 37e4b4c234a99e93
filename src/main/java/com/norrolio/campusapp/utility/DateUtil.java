/*
 * Formats instants as text in the pattern yyyy-MM-dd HH:mm:ss, using the US locale and the
 * device's default time zone, and converts a date string from one pattern to another. All four
 * getFormattedDate overloads use one static formatter.
 */
package com.norrolio.campusapp.utility;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private DateUtil() {
    }

    public static String getFormattedDate() {
        return dateFormat.format(new Date());
    }

    /**
     * Offsets the current time, and negative values go back. For example, (1, 30) yields the time
     * 90 seconds from now.
     */
    public static String getFormattedDate(int minute,int second){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minute);
        calendar.add(Calendar.SECOND, second);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * timeFromLogin is in milliseconds and widens to long before the addition.
     */
    public static String getFormattedDate(long firstLogin, int timeFromLogin) {
        return dateFormat.format(new Date(firstLogin + timeFromLogin));
    }

    public static String getFormattedDate(long millisecondTime) {
        return dateFormat.format(new Date(millisecondTime));
    }

    @Nullable
    public static String changeDateFormat(String oldFormat, String newFormat, String dateString, Locale locale){
        // Stays null when dateString does not match oldFormat, which is why the method is marked
        // Nullable.
        String date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, locale);
            Calendar calendar = Calendar.getInstance();
            Date d = sdf.parse(dateString);
            calendar.setTime(d);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day);

            SimpleDateFormat targetDateFormat = new SimpleDateFormat(newFormat, locale);
            date = targetDateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
