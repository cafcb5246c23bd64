package com.branoro.agent.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The agent's one background thread, and a handler on the main thread. */
public class ApmHandlerThread {
    private static HandlerThread defaultThread;
    private static Handler defaultHandler;
    private static Handler defaultMainHandler;

    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            defaultThread = new HandlerThread("apm_default");
            defaultThread.start();
            defaultHandler = new Handler(defaultThread.getLooper());
        }
        return defaultHandler;
    }

    public static synchronized Handler getDefaultMainHandler() {
        if (defaultMainHandler == null) {
            defaultMainHandler = new Handler(Looper.getMainLooper());
        }
        return defaultMainHandler;
    }
}
