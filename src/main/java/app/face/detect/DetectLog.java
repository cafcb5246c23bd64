/*
 * Logging hooks with empty bodies; every call does nothing.
 */
package app.face.detect;

public class DetectLog {

    public static void log(String msg) {
    }

    public static void logWithTag(String tag, String msg) {
    }
}
