package com.drarezo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Message times as the lists show them, plain date formats, and timing of named steps. */
public final class TimeUtil {
    private static final Map<String, Long> RECORDS = new ConcurrentHashMap<>();

    private TimeUtil() {
    }

    public static String formatDateToYMDHMS(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateMDHM(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatMessageTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A message time relative to now: the time of day for today, "昨天 HH:mm" for yesterday,
     * "MM-dd HH:mm" within the year, else "yyyy-MM-dd HH:mm". The clock follows the system's
     * 12/24-hour setting.
     */
    public static String transformMessageTime(Context context, long millis) {
        return transform(millis, DateFormat.is24HourFormat(context) ? "HH:mm" : "a h:mm", true);
    }

    /** As transformMessageTime, but dates without the time of day for days before today. */
    public static String transformMessageTime2(Context context, long millis) {
        return transform(millis, DateFormat.is24HourFormat(context) ? "HH:mm" : "a h:mm", false);
    }

    /** As transformMessageTime, always on a 12-hour clock. */
    public static String transformMessageTimeFor12(Context context, long millis) {
        return transform(millis, "a h:mm", true);
    }

    private static String transform(long millis, String clock, boolean withTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(now, then)) {
            pattern = clock;
        } else if (sameDay(yesterday, then)) {
            pattern = withTime ? "'昨天' " + clock : "'昨天'";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = withTime ? "MM-dd " + clock : "MM-dd";
        } else {
            pattern = withTime ? "yyyy-MM-dd " + clock : "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    /** Starts timing a named step of a class. */
    public static void startRecording(Class<?> cls, String name) {
        RECORDS.put(cls.getName() + "#" + name, System.currentTimeMillis());
    }

    /** The milliseconds since startRecording for the step, as text ("" when it was not started). */
    public static String endRecording(Class<?> cls, String name) {
        Long start = RECORDS.remove(cls.getName() + "#" + name);
        return start == null ? "" : String.valueOf(System.currentTimeMillis() - start);
    }
}
