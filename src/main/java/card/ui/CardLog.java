/*
 * Writes Android log messages at six levels, and every level is skipped unless BankManager.n().N()
 * returns true. Each level method captures a stack trace and has recordCallerInfo store the
 * caller's file, method and line in the shared static fields. It then logs with the file name as
 * the tag and formatMessage's text as the message.
 */
package card.ui;

import android.util.Log;

import dalravex.bankcard.BankManager;

public class CardLog {
    public static String methodName;
    public static String fileName;
    public static int lineNumber;

    /**
     * Example: methodName "onCreate", lineNumber 42 and msg "ready" give "[onCreate:42]ready".
     */
    public static String formatMessage(String msg) {
        StringBuffer info = new StringBuffer();
        info.append("[").append(methodName).append(":").append(lineNumber).append("]");
        info.append(msg);

        return info.toString();
    }

    public static void debug(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        recordCallerInfo(new Throwable().getStackTrace());
        Log.d(fileName, formatMessage(msg));
    }

    public static void error(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        recordCallerInfo(new Throwable().getStackTrace());
        Log.e(fileName, formatMessage(msg));
    }

    /**
     * Index 1 is the caller of the level method, since index 0 is the method that created the
     * Throwable. Calling this from anywhere else records a different frame.
     */
    public static void recordCallerInfo(StackTraceElement[] haveCaught) {
        fileName = haveCaught[1].getFileName();
        methodName = haveCaught[1].getMethodName();
        lineNumber = haveCaught[1].getLineNumber();
    }

    public static void info(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        recordCallerInfo(new Throwable().getStackTrace());
        Log.i(fileName, formatMessage(msg));
    }

    public static boolean isDebugEnabled() {
        return BankManager.n().N();
    }

    public static void verbose(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        recordCallerInfo(new Throwable().getStackTrace());
        Log.v(fileName, formatMessage(msg));
    }

    public static void warn(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        recordCallerInfo(new Throwable().getStackTrace());
        Log.w(fileName, formatMessage(msg));
    }

    public static void logWtf(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        recordCallerInfo(new Throwable().getStackTrace());
        Log.wtf(fileName, formatMessage(msg));
    }
}
