package br.com.pelralia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. The server's dates are "yyyy-MM-dd HH:mm:ss" in local time; the screens show
 * "dd/MM/yyyy".
 */
public class DateUtils {

    private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Seconds since the epoch, as the request signature uses it.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Parses a server date; returns null when the text does not match.
     */
    public static Date dateFromString(String string) {
        try {
            return new SimpleDateFormat(FULL_FORMAT, Locale.US).parse(string);
        } catch (ParseException e) {
            LogUtil.log("DateUtils", e, false);
            return null;
        }
    }

    public static String fullStringFromDate(Date date) {
        return new SimpleDateFormat(FULL_FORMAT, Locale.US).format(date);
    }

    public static String stringFromDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    public static String stringFromDateWithHour(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
    }

    /**
     * 00:00:00.000 of the same day.
     */
    public static Date startOfDay(Date date) {
        return atTime(date, 0, 0, 0, 0);
    }

    /**
     * 23:59:59.999 of the same day.
     */
    public static Date endOfDay(Date date) {
        return atTime(date, 23, 59, 59, 999);
    }

    /**
     * 06:00:00.000 of the same day.
     */
    public static Date setTo6(Date date) {
        return atTime(date, 6, 0, 0, 0);
    }

    private static Date atTime(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
