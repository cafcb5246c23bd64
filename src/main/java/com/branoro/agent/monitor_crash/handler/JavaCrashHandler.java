package com.branoro.agent.monitor_crash.handler;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.callback.CrashCallback;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.ApmUtil;
import com.branoro.agent.common.utils.DumpInfoUtil;
import com.branoro.agent.monitor_crash.crash_impl.CrashConstant;
import com.branoro.agent.monitor_crash.crash_impl.CrashInitParameters;
import com.branoro.agent.monitor_crash.tombstone.FileManager;
import com.branoro.agent.monitor_crash.utils.ActivityMonitorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The process's uncaught exception handler: writes the crash log (tombstone_<time>_java.txt), tells
 * the crash listeners, reports and uploads the crash, then hands the exception on to the handler it
 * replaced.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "Apm.crash.JavaCrashHandler";
    private static final JavaCrashHandler INSTANCE = new JavaCrashHandler();
    /** How long the crashing thread waits for the upload. */
    private static final long UPLOAD_WAIT_MS = 5000;

    private final Date startTime = new Date();
    private int pid;
    private String processName;
    private CrashInitParameters params;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static JavaCrashHandler getInstance() {
        return INSTANCE;
    }

    public void initialize(int pid, String processName, CrashInitParameters params) {
        this.pid = pid;
        this.processName = processName;
        this.params = params;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            handleException(thread, throwable);
        } catch (Throwable e) {
            ApmLog.e(TAG, "handle java crash failed: " + e);
        }
        if (params == null || params.isJavaRethrow()) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                throwable.printStackTrace();
            }
        }
    }

    private void handleException(Thread thread, Throwable throwable) throws Exception {
        Date crashTime = new Date();
        String emergency = null;
        File logFile = new File(DumpInfoUtil.getCrashFilePath(crashTime.getTime() * 1000L,
                params.getLogDir(), "tombstone", "java.txt"));
        String content = DumpInfoUtil.getLogHeader(startTime, crashTime, "java", CrashConstant.getAppVersion(),
                CrashConstant.getAppId(), CrashConstant.fullVersion, ActivityMonitorUtil.getInstance().isApplicationForeground())
                + "pid: " + pid + ", tid: " + android.os.Process.myTid() + ", name: " + thread.getName()
                + "  >>> " + processName + " <<<\n\n"
                + "java stacktrace:\n" + ApmUtil.printException(throwable) + "\n"
                + DumpInfoUtil.getMemoryInfo();
        try {
            logFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(logFile)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            emergency = content;
            logFile = null;
        }
        CrashCallback.crash(CrashCallback.CrashType.JAVA);
        ICrashCallback callback = params.getJavaCallback();
        if (callback != null) {
            callback.onCrash(logFile == null ? null : logFile.getAbsolutePath(), emergency);
        }
        if (logFile != null) {
            FileManager.getInstance().reportCrash(logFile, UPLOAD_WAIT_MS);
        }
        ActivityMonitorUtil.getInstance().finishAllActivities();
        ApmLog.e(TAG, "java crash in " + ApmEnv.getAppPackage() + ": " + throwable);
    }
}
