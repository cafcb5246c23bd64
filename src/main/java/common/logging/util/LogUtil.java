package common.logging.util;

import com.drarezo.log.MLog;

/** The Bluetooth gauge's log line (BLEManager), written to the app's log. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String message) {
        MLog.i("BLEManager", message);
    }
}
