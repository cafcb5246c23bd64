package com.branoro.agent.monitor_crash.handler;

import android.content.Context;

import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.monitor_crash.crash_impl.CrashInitParameters;

/**
 * Native crashes and (from Lollipop) ANRs are caught by a native signal handler, which this build
 * does not hold: they are not caught, and this says so once.
 */
public class NativeHandler {
    public static final String TAG = "Apm.crash.NativeHandler";
    private static final NativeHandler INSTANCE = new NativeHandler();
    private boolean initialized = false;

    public static NativeHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, String appId, String appVersion, CrashInitParameters params) {
        if (initialized) {
            return;
        }
        initialized = true;
        ApmLog.i(TAG, "no native signal handler in " + appId + " " + appVersion + ": native crashes and ANRs are not caught");
    }
}
