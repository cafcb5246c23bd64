/*
 * Holds fixed debug and length settings for logging; truncate cuts a message down when it is
 * longer than MAX_LENGTH characters.
 */
package app.pool;

public final class DebugLog {
    public static final boolean DEBUG = false;
    public static final int MAX_LENGTH = 127;


    public static void logMessage(String msg)  {
    }

    public static void logWithArg(String format, Object arg)  {
    }

    public static void logWithTwoArgs(String format, Object arg1, Object arg2)  {
    }

    public static void logWithThreeArgs(String format, Object arg1, Object arg2, Object arg3)  {
    }

    public static String truncate(String msg)  {
        // A 200-character message comes back as its first 126 characters (MAX_LENGTH - 1). A null
        // message throws NullPointerException at length().
        if (msg.length() > MAX_LENGTH) {
           return msg.substring(0, MAX_LENGTH - 1);
        }
        return msg;
    }

    public static void logNothing() {
        // Intentionally blank.
    }
}
