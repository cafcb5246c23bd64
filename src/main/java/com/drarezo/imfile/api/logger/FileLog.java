/*
 * Static logging front end that builds a prefixed message and hands it to a replaceable
 * LogPrinter. Each level method adds the fixed tag, optionally followed by a task id taken from a
 * string or a TaskInfo. It then goes through print, which writes only while FileSDK reports debug
 * mode and a printer is set.
 */
package com.drarezo.imfile.api.logger;

import com.drarezo.imfile.FileSDK;

import app.config.core.task.TaskInfo;

public class FileLog {

    public static final String TAG = "文件服务  ";

    /**
     * Default printer. setPrinter can swap it or set it to null, and every print path checks for
     * null before use.
     */
    public static LogPrinter printer = new JavaLogPrinter();

    public static void setPrinter(LogPrinter printer) {
        FileLog.printer = printer;
    }

    public static LogPrinter getPrinter() {
        return printer;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * With a TaskInfo whose id is 42, this returns TAG plus " (42)  ", so the message follows the
     * id. A null TaskInfo gives the bare tag.
     */
    public static String getLogTag(TaskInfo taskInfo) {
        if (taskInfo != null) {
            String uniqueStr = taskInfo.getTaskId();
            return FileLog.getLogTag() + " (" + uniqueStr + ")" + "  ";
        }
        return getLogTag();
    }

    /**
     * Same prefix as the TaskInfo variant but built from a raw id string. A null id falls back to
     * the bare tag.
     */
    public static String getLogTagByTaskId(String taskId) {
        if (taskId != null) {
            return FileLog.getLogTag() + " (" + taskId + ")" + "  ";
        }
        return getLogTag();
    }

    public static void d(String call) {
        print(getLogTag() + call, Level.DEBUG);
    }

    public static void w(String call) {
        print(getLogTag() + call, Level.WARNING);
    }

    public static void e(String message) {
        print(getLogTag() + message, Level.ERROR);
    }

    public static void e(Throwable e) {
        e.getStackTrace();
    }

    public static void i(String call) {
        print(getLogTag() + call, Level.INFO);
    }

    public static void d(String call, String tag) {
        print(getLogTagByTaskId(tag) + call, Level.DEBUG);
    }

    public static void w(String call, String tag) {
        print(getLogTagByTaskId(tag) + call, Level.WARNING);
    }

    public static void e(String message, String tag) {
        print(getLogTagByTaskId(tag) + message, Level.ERROR);
    }

    public static void i(String call, String tag) {
        print(getLogTagByTaskId(tag) + call, Level.INFO);
    }

    public static void d(String call, TaskInfo taskInfo) {
        print(getLogTag(taskInfo) + call, Level.DEBUG);
    }

    public static void w(String call, TaskInfo taskInfo) {
        print(getLogTag(taskInfo) + call, Level.WARNING);
    }

    public static void e(String message, TaskInfo taskInfo) {
        print(getLogTag(taskInfo) + message, Level.ERROR);
    }

    public static void i(String info, TaskInfo taskInfo) {
        print(getLogTag(taskInfo) + info, Level.INFO);
    }

    /**
     * print the log
     *
     * @param msg
     * @param level
     */
    public static void print(String msg, Level level) {
        // Both conditions are required: outside debug mode nothing is printed, even with a printer
        // set.
        if (FileSDK.isDebug() && getPrinter() != null) {
            getPrinter().print(msg, level);
        }
    }

    /**
     * print log
     *
     * @param msg
     */
    public static void print(String msg, Throwable throwable) {
        if (FileSDK.isDebug() && getPrinter() != null) {
            getPrinter().print(msg, throwable);
        }
    }

    /**
     * print log
     *
     * @param msg
     * @param level
     */
    public static void print(String msg, String tag, Level level) {
        if (FileSDK.isDebug() && getPrinter() != null) {
            getPrinter().print(msg, tag, level);
        }
    }

    /**
     * The message goes through the debug check, but the throwable is passed to the printer
     * whenever one is set, whatever the debug flag.
     */
    public static void e(String message, String tag, Throwable throwable) {
        print(getLogTagByTaskId(tag) + message, Level.ERROR);
        if (getPrinter() != null) {
            getPrinter().print(throwable);
        }
    }

    /**
     * Unlike the other error methods, the message is printed without the tag prefix.
     */
    public static void e(String message, Exception throwable) {
        print(message, Level.ERROR);
        if (getPrinter() != null) {
            getPrinter().print(throwable);
        }
    }

}
