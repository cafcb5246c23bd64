package com.branoro.agent.monitor_crash.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;
import android.os.Looper;

import com.branoro.agent.common.utils.DumpInfoUtil;
import com.branoro.agent.monitor_crash.crash_impl.CrashConstant;
import com.branoro.agent.monitor_crash.crash_impl.CrashInitParameters;
import com.branoro.agent.monitor_crash.tombstone.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/**
 * ANRs before Lollipop: the system writes /data/anr/traces.txt; when it does and this process is
 * the one not responding, the main thread's stack goes into tombstone_<time>_anr.txt, which is
 * reported and uploaded.
 */
public class AnrHandler {
    private static final AnrHandler INSTANCE = new AnrHandler();
    private final Date startTime = new Date();
    private FileObserver observer;

    public static AnrHandler getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void initialize(Context context, int pid, String processName, String appVersion, CrashInitParameters params) {
        if (observer != null) {
            return;
        }
        observer = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path != null && path.contains("trace") && waitNotResponding(context, pid)) {
                    writeAnr(pid, processName, appVersion, params);
                }
            }
        };
        observer.startWatching();
    }

    private static boolean waitNotResponding(Context context, int pid) {
        for (int i = 0; i < 20; i++) {
            if (isNotResponding(context, pid)) {
                return true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private static boolean isNotResponding(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> errors = am == null ? null : am.getProcessesInErrorState();
        if (errors != null) {
            for (ActivityManager.ProcessErrorStateInfo info : errors) {
                if (info.pid == pid && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return true;
                }
            }
        }
        return false;
    }

    private void writeAnr(int pid, String processName, String appVersion, CrashInitParameters params) {
        Date anrTime = new Date();
        StringBuilder stack = new StringBuilder();
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            stack.append("    at ").append(element).append('\n');
        }
        File file = new File(DumpInfoUtil.getCrashFilePath(anrTime.getTime() * 1000L, params.getLogDir(), "tombstone", "anr.txt"));
        String content = DumpInfoUtil.getLogHeader(startTime, anrTime, "anr", appVersion, CrashConstant.getAppId(),
                CrashConstant.fullVersion, true)
                + "pid: " + pid + "  >>> " + processName + " <<<\n\n"
                + "java stacktrace:\nApplication Not Responding\n" + stack + "\n"
                + DumpInfoUtil.getMemoryInfo();
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            ICrashCallback callback = params.getAnrCallback();
            if (callback != null) {
                callback.onCrash(file.getAbsolutePath(), null);
            }
            FileManager.getInstance().reportCrash(file, 5000);
        } catch (Exception ignored) {
        }
    }
}
