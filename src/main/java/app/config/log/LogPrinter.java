package app.config.log;

import com.tencent.mars.xlog.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Formats log lines ("message" with String.format args, objects by toString, throwables with
 * their stack) and hands them to the xlog Log at a level, under the config's tag or a given one.
 */
public class LogPrinter {
    /** Classes whose frames are skipped when the caller of a log line is looked up. */
    private final Set<String> stackClasses = new CopyOnWriteArraySet<>();

    public LogPrinter() {
        stackClasses.add(LogPrinter.class.getName());
        stackClasses.add(TagPrinter.class.getName());
        stackClasses.add("com.drarezo.log.MLog");
    }

    private LogConfig config() {
        return DefaultLogConfig.getInstance();
    }

    /** Adds a class whose frames are skipped when the calling frame is looked for. */
    public void d(Class<?> clazz) {
        if (clazz != null) {
            stackClasses.add(clazz.getName());
        }
    }

    public TagPrinter tag(String tag) {
        return new TagPrinter(this, tag);
    }

    static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(message);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    static String toString(Object object) {
        if (object instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) object).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return String.valueOf(object);
    }

    /** "Class.method(File:line)" of the first frame outside the logger, or "". */
    String caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!stackClasses.contains(element.getClassName())) {
                String cls = element.getClassName();
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + element.getMethodName()
                        + "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
            }
        }
        return "";
    }

    void print(int level, String tag, String message) {
        LogConfig config = config();
        if (!config.isEnable() || level < config.getLogLevel()) {
            return;
        }
        String t = tag == null ? config.getTag() : tag;
        String line = caller() + " " + message;
        switch (level) {
            case Log.LEVEL_VERBOSE:
                Log.v(t, line);
                break;
            case Log.LEVEL_DEBUG:
                Log.d(t, line);
                break;
            case Log.LEVEL_INFO:
                Log.i(t, line);
                break;
            case Log.LEVEL_WARNING:
                Log.w(t, line);
                break;
            default:
                Log.e(t, line);
                break;
        }
    }

    public void d(String message, Object... args) {
        print(Log.LEVEL_DEBUG, null, format(message, args));
    }

    public void e(String message, Object... args) {
        print(Log.LEVEL_ERROR, null, format(message, args));
    }

    public void w(String message, Object... args) {
        print(Log.LEVEL_WARNING, null, format(message, args));
    }

    public void i(String message, Object... args) {
        print(Log.LEVEL_INFO, null, format(message, args));
    }

    public void v(String message, Object... args) {
        print(Log.LEVEL_VERBOSE, null, format(message, args));
    }

    public void d(Object object) {
        print(Log.LEVEL_DEBUG, null, toString(object));
    }

    public void e(Object object) {
        print(Log.LEVEL_ERROR, null, toString(object));
    }

    public void warn(Object object) {
        print(Log.LEVEL_WARNING, null, toString(object));
    }

    public void info(Object object) {
        print(Log.LEVEL_INFO, null, toString(object));
    }

    public void verbose(Object object) {
        print(Log.LEVEL_VERBOSE, null, toString(object));
    }

    public void e(Throwable t) {
        print(Log.LEVEL_ERROR, null, toString(t));
    }

    public void d(String tag, String message, Object... args) {
        print(Log.LEVEL_DEBUG, tag, format(message, args));
    }

    public void i(String tag, String message, Object... args) {
        print(Log.LEVEL_INFO, tag, format(message, args));
    }

    public void v(String tag, String message, Object... args) {
        print(Log.LEVEL_VERBOSE, tag, format(message, args));
    }

    public void w(String tag, String message, Object... args) {
        print(Log.LEVEL_WARNING, tag, format(message, args));
    }

    public void e(String tag, String message, Object... args) {
        print(Log.LEVEL_ERROR, tag, format(message, args));
    }

    public void i(String tag, Object object) {
        print(Log.LEVEL_INFO, tag, toString(object));
    }

    public void e(String tag, Throwable t) {
        print(Log.LEVEL_ERROR, tag, toString(t));
    }
}
