/*
 * Sets up the crash module in two calls that must run in order. init records app identity in
 * CrashConstant and builds a CrashInitParameters from the Java, native and ANR switches. start
 * then reads those parameters to prepare the log file manager, the activity monitor and each
 * enabled handler, and finally maintains the log files. Before Lollipop, ANR detection runs
 * through AnrHandler; from Lollipop on, it runs through NativeHandler.
 */
package com.branoro.agent.monitor_crash.crash_impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.common.utils.DumpInfoUtil;
import com.branoro.agent.common.utils.ThreadUtils;
import com.branoro.agent.monitor_crash.handler.AnrHandler;
import com.branoro.agent.monitor_crash.handler.JavaCrashHandler;
import com.branoro.agent.monitor_crash.handler.NativeHandler;
import com.branoro.agent.monitor_crash.tombstone.FileManager;
import com.branoro.agent.monitor_crash.utils.ActivityMonitorUtil;

public final class MonitorCrash {
    public CrashInitParameters params = null;
    public String packageName = null;
    public int pid;
    public String processName = null;

    /**
     * Synchronized per instance, but the one-time guard is the static CrashConstant.initialized,
     * so it holds across all instances in the process.
     */
    public synchronized void init(Context context, boolean enableJava, boolean enableNative, boolean enableAnr) {
        // These four values are refreshed on every call, even when the guard below returns early.
        CrashConstant.appKey = ApmEnv.getAppKey();
        CrashConstant.appVersion = ApmEnv.getAppVersionName();
        CrashConstant.deviceId = ApmEnv.getDeviceId();
        CrashConstant.sessionId = ApmEnv.getSessionId();

        if (CrashConstant.initialized) {
            return;
        }

        CrashConstant.initialized = true;

        // Uses the application context when one exists and falls back to the context passed in.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        /* init parameters */
        params = new CrashInitParameters(context);
        if (enableJava) {
            params.enableJavaCrashHandler();
        } else {
            params.disableJavaCrashHandler();
        }

        if (enableNative) {
            params.enableNativeCrashHandler();
        } else {
            params.disableNativeCrashHandler();
        }

        if (enableAnr) {
            params.enableAnrCrashHandler();
        } else {
            params.disableAnrCrashHandler();
        }

        // Overrides the defaults of 0 placeholders and 128 KB with 0 placeholders of 512 KB.
        params.setPlaceholderCountMax(0).setPlaceholderSizeKb(512);

        packageName = ApmEnv.getAppPackage();
        CrashConstant.appId = packageName;
        // A null or empty package name is recorded as "unknown".
        if (TextUtils.isEmpty(CrashConstant.appId)) {
            CrashConstant.appId = "unknown";
        }
        //versionName
        CrashConstant.appVersion = ApmEnv.getAppVersionName();
        //nativeLibDir
        CrashConstant.nativeLibDir = context.getApplicationInfo().nativeLibraryDir;

        // The directory is the tombstones default set in the constructor, mirrored into
        // CrashConstant; setLogDir then writes that same value back.
        CrashConstant.logDir = params.getLogDir();

        params.setLogDir(CrashConstant.getLogDir());
        pid = android.os.Process.myPid();
        // processName is looked up only when the Java or ANR handler is on; otherwise it stays
        // null.
        if (params.isEnableJavaCrashHandler() || params.isEnableAnrHandler()) {
            processName = DumpInfoUtil.getProcessName(context, pid);
            // ANR monitoring only runs in the main process
            if (params.isEnableAnrHandler()) {
                // For example, a process named com.example:remote differs from the package
                // com.example, so ANR is switched off there. An empty process name also switches
                // it off.
                if (TextUtils.isEmpty(processName) || (!processName.equals(packageName))) {
                    params.disableAnrCrashHandler();
                }
            }
        }
    }

    /**
     * init must have run first, since every step reads params.
     */
    public void start() {
        FileManager.getInstance().initialize(params);

        if (params.isEnableJavaCrashHandler()
                || params.isEnableNativeCrashHandler()
                || params.isEnableAnrHandler()) {
            ActivityMonitorUtil.getInstance().initialize(ApmEnv.getApplication());
        }

        if (params.isEnableJavaCrashHandler()) {
            JavaCrashHandler.getInstance().initialize(pid, processName, params);
        }

        if (params.isEnableAnrHandler()
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AnrHandler.getInstance().initialize(ApmEnv.getApplication(), pid, processName, CrashConstant.appVersion, params);
        }

        if (params.isEnableNativeCrashHandler()
                || (params.isEnableAnrHandler() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            // NativeHandler is initialized on the main thread. From any other thread the call is
            // posted, so it may run after maintain below has returned.
            if (ThreadUtils.isMainThread()) {
                NativeHandler.getInstance().initialize(ApmEnv.getApplication(),
                        CrashConstant.appId,
                        CrashConstant.appVersion,
                        params);
            } else {
                ApmHandlerThread.getDefaultMainHandler().post(() -> NativeHandler.getInstance().initialize(ApmEnv.getApplication(),
                        CrashConstant.appId,
                        CrashConstant.appVersion,
                        params));
            }
        }

        /* maintains log files */
        FileManager.getInstance().maintain();
    }
}
