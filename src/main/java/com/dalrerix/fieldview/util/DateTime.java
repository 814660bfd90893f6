/*
 * Formats the current time and given date fields into strings, parses strings into Calendar
 * values, and converts between UTC strings in the database date-time layout and local-zone
 * strings. Pattern-based helpers use the US locale, so digits and month names stay fixed whatever
 * the device language. The display-format getters instead follow device settings through the app
 * context. A conversion parses with getCalendar in the source zone, then formats the same instant
 * with getDateString in the target zone. Every method builds a new formatter, so no
 * SimpleDateFormat instance is shared between calls.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.P2D2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTime {

    public static final String	DATE_FORMAT = "yyyy-MM-dd";
    public static final String	TIME_FORMAT = "HH:mm";
    public static final String	DISPLAY_FORMAT = "MMM d, yyyy";
    public static final String	DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String	DATETIME_SHORT_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * zz prints a short zone name such as UTC after the day, short month name, year and 24-hour
     * time.
     */
    public static final String	WATERMARK_FORMAT = "d MMM yyyy 'at' HH:mm zz";

    public static final String	TIMEZONE_UTC = "UTC";
    public static final Locale FORMAT_LOCALE = Locale.US;

    // builds a date time string from the system, with UTC time zone
    public static String getCurrentUtcDateTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_FORMAT, FORMAT_LOCALE);
        formatter.setTimeZone(getUtcTimeZone());
        Date currentDate = new Date();
        return formatter.format(currentDate);
    }

    /**
     * Same layout as getCurrentUtcDateTimeString but in the device's default zone.
     */
    public static String getCurrentLocalDateTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_FORMAT, FORMAT_LOCALE);
        Date currentDate = new Date();
        return formatter.format(currentDate);
    }

    public static String getCurrentLocalTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT, FORMAT_LOCALE);
        Date currentDate = new Date();
        return formatter.format(currentDate);
    }

    public static String getCurrentLocalDateString() {
        return getCurrentLocalDateString(DATE_FORMAT);
    }

    /**
     * pattern goes straight to SimpleDateFormat, so an invalid pattern throws
     * IllegalArgumentException.
     */
    public static String getCurrentLocalDateString(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, FORMAT_LOCALE);
        Date currentDate = new Date();
        return formatter.format(currentDate);
    }

    // use default timezone
    public static String getDateString(int year, int month, int day) {
        // Calendar months are zero-based, so month 0 is January; the date is built in the default
        // zone.
        Calendar cal = new GregorianCalendar(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, FORMAT_LOCALE);
        return formatter.format(cal.getTime());
    }

    public static String getTimeString(int hour, int minute) {
        String totalTime = "";
        // Pads single digits with a leading zero: hour 7 and minute 5 give 07:05, while larger
        // values are printed as given.
        String hourS = hour < 10 ? "0" + hour : String.valueOf(hour);
        totalTime = hourS;

        String minuteS = minute < 10 ? "0" + minute : String.valueOf(minute);

        totalTime += ":" + minuteS;
        return totalTime;
    }

    // use default timezone
    public static String getDateTimeString(int year, int month, int day, int hour, int minute) {
        return getDateTimeString(year, month, day, hour, minute, false);
    }

    public static String getDateTimeString(int year, int month, int day, int hour, int minute, boolean useShortFormat) {
        Calendar cal = new GregorianCalendar(year, month, day, hour, minute);
        String format = useShortFormat ? DATETIME_SHORT_FORMAT : DATETIME_FORMAT;
        SimpleDateFormat formatter = new SimpleDateFormat(format, FORMAT_LOCALE);
        return formatter.format(cal.getTime());
    }

    public static String getWatermarkString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(WATERMARK_FORMAT, FORMAT_LOCALE);
        return formatter.format(date);
    }

    public static String getLocalDateStringFromUtcDateTimeString(String utcDateTimeString, String pattern) {
        // Unlike the other pattern helpers, this uses the device's default locale, so month and
        // day names come out in the user's language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return getLocalDateStringFromUtcDateTimeString(utcDateTimeString, dateFormat);
    }

    public static String getLocalDateStringFromUtcDateTimeString(String utcDateTimeString, DateFormat dateFormat) {
        DateFormat dbFormat = getDatabaseDateTimeFormat();
        return convertTimeZone(utcDateTimeString, dbFormat, getUtcTimeZone(), dateFormat,
                               DateTime.getLocalTimeZone());
    }

    public static String getUtcDateTimeStringFromLocalDateString(String localDate, DateFormat localDateFormat) {
        return convertTimeZone(localDate, localDateFormat, getLocalTimeZone(), getDatabaseDateTimeFormat(),
                               getUtcTimeZone());
    }

    /**
     * Parses value as wall time in srcTz, moves that instant into a destTz calendar, then formats
     * it in destTz. For example, 12:00:00 in UTC formats as 14:00 when destTz is two hours ahead.
     * Empty or unparseable input yields an empty string, not null.
     */
    private static String convertTimeZone(String value, DateFormat srcFormat, TimeZone srcTz, DateFormat destFormat,
                                          TimeZone destTz) {
        String result = "";
        try {
            Calendar srcCal = getCalendar(value, srcFormat, srcTz);
            if (srcCal != null) {
                Calendar destCal = Calendar.getInstance(destTz);
                destCal.setTimeInMillis(srcCal.getTimeInMillis());
                result = getDateString(destCal, destFormat, destTz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // builds calendar, using the default time zone
    public static Calendar getCalendar(String value, String pattern) {
        return getCalendar(value, pattern, null);
    }

    public static Calendar getCalendar(String value, DateFormat dateFormat) {
        return getCalendar(value, dateFormat, null);
    }

    public static Calendar getCalendar(String value, String pattern, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, FORMAT_LOCALE);
        return getCalendar(value, formatter, timeZone);
    }

    /**
     * Returns null for null or empty input or when parsing fails. A non-null timeZone is set on
     * the caller's formatter and stays set after the call. The returned Calendar uses the default
     * zone but holds the parsed instant.
     */
    public static Calendar getCalendar(String value, DateFormat formatter, TimeZone timeZone) {
        Calendar result = null;
        boolean isEmpty = StringUtils.isNullOrEmpty(value);
        if (isEmpty)
            return result;

        try {
            if (timeZone != null)
                formatter.setTimeZone(timeZone);
            Date dateFromValue = formatter.parse(value);
            result = Calendar.getInstance();
            result.setTime(dateFromValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // builds string date from the Calendar given
    public static String getDateString(Calendar calendar, String pattern) {
        return getDateString(calendar, pattern, null);
    }

    public static String getDateString(Calendar calendar, DateFormat dateFormat) {
        return getDateString(calendar, dateFormat, null);
    }

    public static String getDateString(Calendar calendar, String pattern, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, FORMAT_LOCALE);
        return getDateString(calendar, formatter, timeZone);
    }

    /**
     * A null timeZone keeps whatever zone the formatter already has, which for a new
     * SimpleDateFormat is the default zone.
     */
    public static String getDateString(Calendar calendar, DateFormat formatter, TimeZone timeZone) {
        if (timeZone != null)
            formatter.setTimeZone(timeZone);
        return formatter.format(calendar.getTime());
    }

    public static TimeZone getLocalTimeZone() {
        return TimeZone.getDefault();
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone(TIMEZONE_UTC);
    }

    public static DateFormat getDatabaseDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT, FORMAT_LOCALE);
    }

    public static DateFormat getDatabaseTimeFormat() {
        return new SimpleDateFormat(TIME_FORMAT, FORMAT_LOCALE);
    }

    /**
     * A new instance is returned on each call, so callers may change its zone without affecting
     * other callers.
     */
    public static DateFormat getDatabaseDateTimeFormat() {
        return new SimpleDateFormat(DATETIME_FORMAT, FORMAT_LOCALE);
    }

    public static DateFormat getShortDateTimeFormat() {
        return new SimpleDateFormat(DATETIME_SHORT_FORMAT, FORMAT_LOCALE);
    }

    public static DateFormat getShortDisplayDateFormat() {
        // Output follows the user's locale and date settings, so it varies by device and must not
        // be stored or parsed as the database layout.
        return android.text.format.DateFormat.getDateFormat(P2D2.getContext());
    }

    public static DateFormat getMediumDisplayDateFormat() {
        return android.text.format.DateFormat.getMediumDateFormat(P2D2.getContext());
    }

    public static DateFormat getShortDisplayTimeFormat() {
        return android.text.format.DateFormat.getTimeFormat(P2D2.getContext());
    }

}
