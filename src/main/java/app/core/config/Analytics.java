/*
 * Accepts analytics event calls and discards them; logEvent ignores its name and parameters.
 */
package app.core.config;

import android.os.Bundle;

/**
 * Defalut 空实现
 */
public class Analytics {

    public Analytics() {
    }

    public static void logEvent(String eventName, Bundle params) {
    }
}
