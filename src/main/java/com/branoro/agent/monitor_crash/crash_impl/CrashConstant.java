/*
 * Process-wide static store for app identity, directories and the one-time init flag.
 * MonitorCrash.init fills these fields, and the getters read them back.
 */
package com.branoro.agent.monitor_crash.crash_impl;

import android.content.Context;

/**
 * @description: crash塊内的常量
 */

public final class CrashConstant {
    public static final String fullVersion = "mCrash 1.0.1";
    public static final String version = "1.0.0";

    public static String NATIVE_LIBRARY_DIR = "";

    public static String appId = null;
    public static String appVersion = null;
    public static String appKey;
    public static String deviceId;
    public static String sessionId;
    public static String nativeLibDir = null;
    public static String logDir = null;
    /**
     * Static, so once MonitorCrash.init sets it, later init calls in the same process skip setup.
     */
    public static boolean initialized = false;

    public static String getAppId() {
        return appId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static String getNativeLibDir(Context context) {
        // Reading the directory also caches it in NATIVE_LIBRARY_DIR.
        NATIVE_LIBRARY_DIR = context.getApplicationInfo().nativeLibraryDir;
        return NATIVE_LIBRARY_DIR;
    }

    public static final String TAG = "Apm." + "Crash_Logger";
}
