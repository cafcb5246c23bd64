// Stand-in for the Tencent Mars xlog SDK, which no registry serves: the calls the app makes, with
// the log lines going to android.util.Log instead of xlog's native file appender.
package com.tencent.mars.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_NONE = 6;

    public interface LogImp {
        void log(int level, String tag, String msg);
    }

    private static LogImp logImp;
    private static boolean consoleLogOpen = true;
    private static int level = LEVEL_VERBOSE;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static LogImp getImpl() {
        return logImp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        Log.level = level;
    }

    public static void appenderClose() {
    }

    public static void appenderFlush(boolean isSync) {
    }

    public static int getLogLevel() {
        return level;
    }

    private static void write(int lvl, String tag, String msg) {
        if (lvl < level) {
            return;
        }
        if (logImp != null) {
            logImp.log(lvl, tag, msg);
        }
        if (consoleLogOpen || logImp == null) {
            int priority = lvl <= LEVEL_VERBOSE ? android.util.Log.VERBOSE
                    : lvl == LEVEL_DEBUG ? android.util.Log.DEBUG
                    : lvl == LEVEL_INFO ? android.util.Log.INFO
                    : lvl == LEVEL_WARNING ? android.util.Log.WARN : android.util.Log.ERROR;
            android.util.Log.println(priority, tag, msg == null ? "null" : msg);
        }
    }

    public static void v(String tag, String msg) {
        write(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(LEVEL_ERROR, tag, msg);
    }
}
