package app.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.elrania.app.im.manager.DTApplication;

/**
 * Date and time helpers: formatting for lists and chat headers, day comparisons, durations, and
 * the server's clock (the device clock corrected by the offset LocalInfoPrefs keeps).
 */
public class TimeUtils {
    /** Two messages closer than this share one time header. */
    private static final long CLOSE_IN_TIME_MS = 5 * 60 * 1000L;

    public static Locale getAppLocale() {
        Locale locale = DTApplication.getInstance() == null ? null
                : DTApplication.getInstance().getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    /** The device clock corrected by the server offset saved with LocalInfoPrefs.saveServerTime. */
    public static long getServerTimeMillis() {
        return System.currentTimeMillis() + LocalInfoPrefs.getServerTimeOffset();
    }

    /** The device's offset from UTC in whole hours, daylight saving included. */
    public static int getTimezoneOffsetHours() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    public static Date toDate(long timeMillis) {
        return new Date(timeMillis);
    }

    public static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, getAppLocale()).format(new Date(timeMillis));
    }

    /** A time stamp for file names, e.g. "20240131-235959". */
    public static String currentTimestampString() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
    }

    public static String formatFileTimestamp(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    public static String formatDate(Date date) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, getAppLocale()).format(date);
    }

    public static String formatDate(long timeMillis) {
        return formatDate(new Date(timeMillis));
    }

    public static String formatDateOnly(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", getAppLocale()).format(new Date(timeMillis));
    }

    public static String formatDateShort(Date date) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, getAppLocale()).format(date);
    }

    public static String formatLongDateLocale(long timeMillis) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, getAppLocale()).format(new Date(timeMillis));
    }

    public static String formatTimeOfDay(long timeMillis) {
        return new SimpleDateFormat("HH:mm", getAppLocale()).format(new Date(timeMillis));
    }

    public static String formatTimeHms(long timeMillis) {
        return new SimpleDateFormat("HH:mm:ss", getAppLocale()).format(new Date(timeMillis));
    }

    public static String formatDateTimeLong(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", getAppLocale()).format(new Date(timeMillis));
    }

    public static String formatDateTimeShort(long timeMillis) {
        return new SimpleDateFormat("MM-dd HH:mm", getAppLocale()).format(new Date(timeMillis));
    }

    /** A time given in seconds since 1970, as date and time. */
    public static String formatDateTimeSeconds(long timeSeconds) {
        return formatDateTimeLong(timeSeconds * 1000L);
    }

    /** Date and time in the device's time zone, with seconds when withSeconds is set. */
    public static String formatLocalDateTime(Date date, boolean withSeconds) {
        String pattern = withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, getAppLocale()).format(date);
    }

    /** Date and time the way US users write them, e.g. "01/31/2024 11:59 PM". */
    public static String formatUsDateTime(Date date, boolean withTime) {
        String pattern = withTime ? "MM/dd/yyyy hh:mm a" : "MM/dd/yyyy";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatTimeWithPattern(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, getAppLocale()).format(new Date(timeMillis));
    }

    /** The time of day for today's entries, the date and time for older ones. */
    public static String formatTime(long timeMillis) {
        if (DateUtils.isToday(timeMillis)) {
            return formatTimeOfDay(timeMillis);
        }
        return formatDateTimeLong(timeMillis);
    }

    /** A chat header: only the time when it is the same day as the message before, else date and time. */
    public static String formatTime(Date date, boolean sameDay) {
        return sameDay ? formatTimeOfDay(date.getTime()) : formatTime(date.getTime());
    }

    /** "5 minutes ago", "yesterday", ... of date as seen from now. */
    public static String formatRelativeTime(Date now, Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDurationSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatDurationMs(int milliseconds) {
        return formatDurationSeconds(milliseconds / 1000);
    }

    /** A duration in seconds as whole minutes, rounded up. */
    public static String ceilMinutes(int seconds) {
        return String.valueOf((seconds + 59) / 60);
    }

    /** A duration in seconds as whole hours, rounded up. */
    public static int toHoursCeil(double seconds) {
        return (int) Math.ceil(seconds / 3600.0);
    }

    public static boolean isSameCalendarDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(long time1, long time2) {
        return isSameCalendarDay(time1, time2);
    }

    /** True when both times print as the same "yyyy-MM-dd". */
    public static boolean isSameDateString(long time1, long time2) {
        return formatDateOnly(time1).equals(formatDateOnly(time2));
    }

    public static boolean isCloseInTime(long time1, long time2) {
        return Math.abs(time2 - time1) < CLOSE_IN_TIME_MS;
    }

    /** The read time is shown for a message read after it was sent. */
    public static boolean shouldShowReadTime(long readTime, long sentTime) {
        return readTime > 0 && readTime >= sentTime;
    }

    /** Whole calendar days from the day of time1 to the day of time2 (negative when time2 is earlier). */
    public static int daysBetween(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        startOfDay(c1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        startOfDay(c2);
        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** "yyyy-MM-dd HH:mm:ss" (or just "yyyy-MM-dd") as milliseconds; 0 when it does not parse. */
    public static long parseDateTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }
}
