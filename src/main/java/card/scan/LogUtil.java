package card.scan;

import android.util.Log;

/**
 * Log output of the card scanner.
 */
public class LogUtil {
    private static final String TAG = "CardScan";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
