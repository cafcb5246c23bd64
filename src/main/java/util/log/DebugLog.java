package util.log;

import android.util.Log;

/**
 * Debug output of the card recognizer (CardInfo's parse steps).
 */
public class DebugLog {
    public static void print(String msg) {
        Log.d("DebugLog", String.valueOf(msg));
    }
}
