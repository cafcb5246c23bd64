/*
 * Static debug logger controlled by two flags. logcatEnabled sends lines to Logcat with Log.d, and
 * fileLogEnabled appends "tag:message" lines to LogFile.txt at the root of external storage. Both
 * flags default to false, so nothing is output until a caller sets them. log and logDefault check
 * each flag independently, and logDefault uses a fixed tag.
 */
package q.a.a.a.a.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DebugLog {
    public static boolean fileLogEnabled;
    public static boolean logcatEnabled;

    static {
        // the value is read but not kept
        System.getProperty("line.separator");
    }

    public static void writeToFile(String tag, String message) {
        if (fileLogEnabled) {
            String line = tag + ":" + message;
            // The file is opened in append mode on every call, so each line costs an open and a
            // close. Any IOException is only printed, and the message is dropped.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/LogFile.txt");
            BufferedWriter bufferedWriter = null;
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file, true);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(line);
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // writers are closed again here; closing twice is harmless
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        // A close failure here is reported through logDefault, which calls
                        // writeToFile again when file logging is on.
                        logDefault(e.toString());
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        logDefault(e.toString());
                    }
                }
            }
        }
    }

    public static void log(String tag, String message) {
        if (logcatEnabled) {
            Log.d(tag, message);
        }
        // writeToFile checks fileLogEnabled itself as well, so this check only skips the call.
        if (fileLogEnabled) {
            writeToFile(tag, message);
        }
    }

    public static void logDefault(String message) {
        if (logcatEnabled) {
            Log.d("DEMO_OCR", message);
        }
        if (fileLogEnabled) {
            writeToFile("DEMO_OCR", message);
        }
    }
}
