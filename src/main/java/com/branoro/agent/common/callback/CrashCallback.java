/*
 * A static registry of crash listeners that are notified with the crash kind (Java, native or ANR)
 * when crash is called. Registration and removal are synchronized on the class, while crash walks
 * the list by index. It catches each listener's Throwable and logs and reports it, so one failing
 * listener does not stop the rest from being notified.
 */
package com.branoro.agent.common.callback;

import com.branoro.agent.common.logger.ApmLog;

import java.util.ArrayList;

public class CrashCallback {
    public static final String TAG = "Apm.crashCallback";

    public static ArrayList<ICrashListener> listeners;

    public interface ICrashListener {

        void onCrash(CrashType type);

    }

    public enum CrashType {

        JAVA,
        NATIVE,
        ANR
    }

    /**
     * Null listeners are ignored, so this method never adds a null entry to the list.
     */
    public static synchronized void addCrashCallbackListener(ICrashListener crashListener) {
        if (crashListener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(crashListener);
        }
    }

    public static void crash(CrashType crashType) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ICrashListener crashListener = listeners.get(i);
                if (crashListener != null) {
                    try {
                        crashListener.onCrash(crashType);
                    } catch (Throwable throwable) {
                        ApmLog.printErrAndReport(TAG, throwable, "crash callback error:");
                    }

                }
            }
        }
    }

    public static synchronized void removeCrashCallbackListener(ICrashListener crashListener) {
        if (crashListener != null && listeners != null) {
            listeners.remove(crashListener);
        }
    }
}
