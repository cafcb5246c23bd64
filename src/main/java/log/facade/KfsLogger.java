package log.facade;

import android.util.Log;

import java.text.MessageFormat;

public class KfsLogger {

    public static final String TAG_PREFIX = "kfs";

    /**
     * Starts with a default sink so logging works before setSink is called.
     */
    public static LogSink sink = new DefaultLogSink();

    public static void setSink(LogSink log) {
        // Null is ignored, keeping the current sink.
        if (log != null) {
            sink = log;
        }
    }

    /**
     * debug 级别的打印
     *
     * @param tag printer tag
     * @param format 日志的内容
     * @param args 格式化参数
     */
    public static void debug(String tag, String format, Object... args) {
        if (sink != null) {
            sink.d(tagFor(tag), format(tag, format, args));
        }
    }

    /**
     * info 级别的打印
     *
     * @param tag printer tag
     * @param format 日志的内容
     * @param args 格式化参数
     */
    public static void info(String tag, String format, Object... args) {
        if (sink != null) {
            sink.i(tagFor(tag), format(tag, format, args));
        }
    }

    /**
     * warn 级别的打印
     *
     * @param tag printer tag
     * @param format 日志的内容
     * @param args 格式化参数
     */
    public static void warn(String tag, String format, Object... args) {
        if (sink != null) {
            sink.w(tagFor(tag), format(tag, format,  args));
        }
    }

    /**
     * error 级别的打印
     *
     * @param tag printer tag
     * @param format 日志的内容
     * @param args 格式化参数
     */
    public static void error(String tag, String format, Object... args) {
        if (sink != null) {
            sink.e(tagFor(tag), format(tag, format, args));
        }
    }

    public static String format(String tag, String format, Object... args) {
        String result;
        try {
            // MessageFormat treats single quotes as escapes and braces as placeholders, so
            // messages with such characters can be altered or fail.
            result = MessageFormat.format(format, args);
        } catch (Throwable t) {
            // A bad pattern is logged to the Android log and replaced by a fixed text, so logging
            // never throws to the caller.
            Log.e(tag, "log error : " + t.getMessage());
            result = "return default";
        }
        return result;
    }

    public static String tagFor(String tag) {
        // E.g. "CallFrequencyMonitor" becomes "kfs-CallFrequencyMonitor".
        return TAG_PREFIX + "-" + tag;
    }
}
