package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.P2D2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers around SimpleDateFormat. Every call builds a new formatter, so no instance is
 * shared between threads and setTimeZone on one call cannot leak into another.
 */
public class DateTimeUtil {
    public static final String TIMEZONE_UTC = "UTC";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_SHORT_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String DISPLAY_FORMAT = "MMM d, yyyy";
    public static final String WATERMARK_FORMAT = "d MMM yyyy 'at' HH:mm zz";
    public static final Locale FORMAT_LOCALE = Locale.US;

    /**
     * Formats the given date as a UTC date and time string with format
     * yyyy-MM-dd HH:mm:ss
     * @param date - Date to format
     * @return String in format yyyy-MM-dd HH:mm:ss
     */
    public static String getUtcDateTimeString(Date date) {
        // A new formatter takes the JVM default zone, so the UTC zone must be set before
        // formatting or the result would be local time.
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT, FORMAT_LOCALE);
        sdf.setTimeZone(getUtcTimeZone());
        return sdf.format(date);
    }

    public static String getCurrentUtcDateTimeString() {
        return getUtcDateTimeString(new Date());
    }

    /**
     * Gets the current local date and time in a string with format
     * yyyy-MM-dd HH:mm:ss
     * @return String in format yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentLocalDateTimeString() {
        // No zone is set here, so the output follows the device default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT, FORMAT_LOCALE);
        return sdf.format(new Date());
    }

    /**
     * Gets the current local time in a string with format
     * HH:mm
     * @return String in format HH:mm
     */
    public static String getCurrentLocalTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, FORMAT_LOCALE);
        return sdf.format(new Date());
    }

    /**
     * Gets the current local date in a string with format
     * yyyy-MM-dd
     * @return String in format yyyy-MM-dd
     */
    public static String getCurrentLocalDateString() {
        return getCurrentLocalDateString(DateTimeUtil.DATE_FORMAT);
    }

    /**
     * Gets the current local date and time in a string with the specified format
     * @return String in format
     */
    public static String getCurrentLocalDateString(final String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, FORMAT_LOCALE);
        return sdf.format(new Date());
    }

    /**
     * Gets the local date in a string with format
     * yyyy-MM-dd
     * @return String in format yyyy-MM-dd
     */
    public static String getDateString(int year, int month, int day){
        // The month is zero-based as in Calendar, so January is 0; passing 1 for January gives
        // February. The calendar is built in the default zone.
        GregorianCalendar date = new GregorianCalendar(year, month, day);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, FORMAT_LOCALE);

        return simpleDateFormat.format(date.getTime());
    }

    /**
     * Gets the local time in a string with format
     * HH:mm
     * @return String in format HH:mm
     */
    public static String getTimeString(int hours, int minutes) {
        String hoursStr;
        String minutesStr;

        // Pads single digits only; negative values are not padded, and values of 100 or more pass
        // through unchanged. For example, 7 and 5 give "07:05".
        if (hours < 10) {
            hoursStr = "0" + String.valueOf(hours);
        }
        else {
            hoursStr = String.valueOf(hours);
        }

        if (minutes < 10) {
            minutesStr = "0" + String.valueOf(minutes);
        }
        else {
            minutesStr = String.valueOf(minutes);
        }

        return hoursStr + ":" + minutesStr;
    }

    /**
     * Gets the local time in a string with format
     * yyyy-MM-dd HH:mm:ss
     * @return String in format yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeString(int year, int month, int day, int hours, int minutes) {
        return getDateTimeString(year, month, day, hours, minutes, false);
    }

    /**
     * Gets the local time in a string with format
     * yyyy-MM-dd HH:mm:ss, or yyyy-MM-dd HH:mm if shortFormat is set
     * @return String in format yyyy-MM-dd HH:mm:ss or yyyy-MM-dd HH:mm
     */
    public static String getDateTimeString(int year, int month, int day, int hours, int minutes, boolean shortFormat) {
        // The month is zero-based, and the seconds are always 0, so the long format ends in ":00".
        GregorianCalendar dateTime = new GregorianCalendar(year, month, day, hours, minutes);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(shortFormat ? DATETIME_SHORT_FORMAT : DATETIME_FORMAT, FORMAT_LOCALE);
        return simpleDateFormat.format(dateTime.getTime());
    }



    public static String getWatermarkString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(WATERMARK_FORMAT, FORMAT_LOCALE);
        return sdf.format(date);
    }

    /**
     * Converts the input UTC date and time string to a string in the format specified in the first
     * parameter
     * @param inputDateString - UTC Time in database format
     * @param outputFormatString - Format to output date and time in
     * @return String in given output format in local time zone
     */
    public static String getLocalDateStringFromUtcDateTimeString(String inputDateString, String outputFormatString) {
        // This output uses the device locale, unlike the US locale that the parse formats use, so
        // month names follow the user's language.
        SimpleDateFormat output = new SimpleDateFormat(outputFormatString, Locale.getDefault());
        return getLocalDateStringFromUtcDateTimeString(inputDateString, output);
    }

    /**
     * Converts the input UTC date and time string to a string in the format specified in the first
     * parameter
     * @param inputDateString - UTC Time in database format
     * @param outputFormat - Format to output date and time in
     * @return String in given output format in local time zone
     */
    public static String getLocalDateStringFromUtcDateTimeString(String inputDateString, DateFormat outputFormat) {
        // The input must match yyyy-MM-dd HH:mm:ss exactly. If parsing fails, the result is an
        // empty string rather than null.
        return convertTimeZone(inputDateString,
                               getDatabaseDateTimeFormat(), getUtcTimeZone(),
                               outputFormat, getLocalTimeZone());
    }

    /**
     * Converts the input local date and time string to a UTC string in database format
     * @param localDateString - Local time in given format with format specified in the second parameter
     * @param localFormat - Format input date and time string is in
     * @return String in database format in UTC time zone
     */
    public static String getUtcDateTimeStringFromLocalDateString(String localDateString, DateFormat localFormat) {
        // The caller's localFormat gets its time zone overwritten by the default zone during
        // parsing.
        return convertTimeZone(localDateString,
                               localFormat, getLocalTimeZone(),
                               getDatabaseDateTimeFormat(), getUtcTimeZone());
    }

    /**
     * Converts the input date and time to a string with a different time zone
     * @param inputDateString - Time in given format and input time zone
     * @param inputFormat - Format input date and time string is in
     * @param inputTimeZone - Time zone input date and time string is in
     * @param outputFormat - Format to output date and time in
     * @param outputTimeZone - Time zone to output date and time in
     * @return String in given output format and output time zone
     */
    private static String convertTimeZone(String inputDateString,
                                          DateFormat inputFormat, TimeZone inputTimeZone,
                                          DateFormat outputFormat, TimeZone outputTimeZone) {
        // Stays empty when the input is null, empty or unparseable, so callers receive "" for
        // every failure.
        String timeStampString = "";

        try{
            Calendar inputTimeStamp = getCalendar(inputDateString, inputFormat, inputTimeZone);
            if(inputTimeStamp != null) {
                // Only the instant is copied. The output zone is applied again through the
                // formatter, because DateFormat ignores a Calendar's zone.
                Calendar outputTimeStamp = Calendar.getInstance(outputTimeZone);
                outputTimeStamp.setTimeInMillis(inputTimeStamp.getTimeInMillis());
                timeStampString = getDateString(outputTimeStamp, outputFormat, outputTimeZone);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return timeStampString;
    }

    /**
     * Converts the input string to a Calendar object
     * @param dateString - Time in string format
     * @param format - Format input date and time string is in
     * @return Calendar object or null if there was an error
     */
    public static Calendar getCalendar(String dateString, String format) {
        // A null zone means the formatter's own zone is used, which for a new SimpleDateFormat is
        // the device default.
        return getCalendar(dateString, format, null);
    }

    /**
     * Converts the input string to a Calendar object
     * @param dateString - Time in string format
     * @param format - Format input date and time string is in
     * @return Calendar object or null if there was an error
     */
    public static Calendar getCalendar(String dateString, DateFormat format) {
        return getCalendar(dateString, format, null);
    }

    /**
     * Converts the input string to a Calendar object
     * @param dateString - Time in string format
     * @param format - Format input date and time string is in
     * @param timeZone - Time zone of input date and time string
     * @return Calendar object or null if there was an error
     */
    public static Calendar getCalendar(String dateString, String format, TimeZone timeZone) {
        return getCalendar(dateString, new SimpleDateFormat(format, FORMAT_LOCALE), timeZone);
    }

    /**
     * Converts the input string to a Calendar object
     * @param dateString - Time in string format
     * @param format - Format input date and time string is in
     * @param timeZone - Time zone of input date and time string
     * @return Calendar object or null if there was an error
     */
    public static Calendar getCalendar(String dateString, DateFormat format, TimeZone timeZone) {
        // Null or empty input returns null without logging anything.
        if(StringUtils.isNullOrEmpty(dateString)){
            return null;
        }

        Calendar timeStamp = null;

        try{
            if(timeZone != null) {
                // This changes the caller's DateFormat object, so a shared format keeps this zone
                // after the call.
                format.setTimeZone(timeZone);
            }

            Date date = format.parse(dateString);
            // The Calendar is in the default zone; only its instant reflects the parse zone.
            timeStamp = Calendar.getInstance();
            timeStamp.setTime(date);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Converts the calendar object to a string
     * @param calendar - Calendar object
     * @return Calendar object as string in local time zone
     */
    public static String getTranslatedDateString(Calendar calendar, String format) {
        // Uses the device locale for names, where getDateString(Calendar, String) uses the US
        // locale.
        return getDateString(calendar, new SimpleDateFormat(format, Locale.getDefault()), null);
    }

    /**
     * Converts the calendar object to a string
     * @param calendar - Calendar object
     * @return Calendar object as string in local time zone
     */
    public static String getDateString(Calendar calendar, String format) {
        return getDateString(calendar, format, null);
    }

    /**
     * Converts the calendar object to a string
     * @param calendar - Calendar object
     * @param format - Format to output date and time in
     * @return Calendar object as string with given format and time zone
     */
    public static String getDateString(Calendar calendar, DateFormat format) {
        return getDateString(calendar, format, null);
    }

    /**
     * Converts the calendar object to a string
     * @param calendar - Calendar object
     * @param format - Format to output date and time in
     * @param timeZone - Time zone to output date and time in
     * @return Calendar object as string with given format and time zone
     */
    public static String getDateString(Calendar calendar, String format, TimeZone timeZone) {
        return getDateString(calendar, new SimpleDateFormat(format, FORMAT_LOCALE), timeZone);
    }

    /**
     * Converts the calendar object to a string
     * @param calendar - Calendar object
     * @param format - Format to output date and time in
     * @param timeZone - Time zone to output date and time in
     * @return Calendar object as string with given format and time zone
     */
    public static String getDateString(Calendar calendar, DateFormat format, TimeZone timeZone) {
        // With a null zone the format keeps its current zone; with a non-null zone the passed
        // DateFormat is changed.
        if(timeZone != null) {
            format.setTimeZone(timeZone);
        }

        String timeStampString = format.format(calendar.getTime());

        return timeStampString;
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

    public static DateFormat getDatabaseDateTimeFormat() {
        return new SimpleDateFormat(DATETIME_FORMAT, FORMAT_LOCALE);
    }

    public static DateFormat getShortDateTimeFormat() {
        return new SimpleDateFormat(DATETIME_SHORT_FORMAT, FORMAT_LOCALE);
    }

    public static DateFormat getShortDisplayDateFormat() {
        // These display formats follow the device's locale and 12/24-hour settings. They need
        // P2D2's context to be available.
        return android.text.format.DateFormat.getDateFormat(P2D2.getContext());
    }

    public static DateFormat getMediumDisplayDateFormat() {
        return android.text.format.DateFormat.getMediumDateFormat(P2D2.getContext());
    }

    public static DateFormat getShortDisplayTimeFormat() {
        return android.text.format.DateFormat.getTimeFormat(P2D2.getContext());
    }
}
