/*
 * Dumps the Java heap to an hprof file through a forked child process, while the parent waits for
 * it to finish. The native library "fast-dump" is loaded lazily on the first dump. dump is
 * synchronized, so only one fork runs at a time. The child writes the file and exits; the parent
 * resumes and returns the result reported by resumeAndWait.
 */
package com.branoro.agent.agent_oom.fast_dump;

import android.os.Debug;

import com.branoro.agent.agent_oom.OOMConfig;
import com.branoro.agent.agent_oom.common.Monitor_SoKt;
import com.branoro.agent.agent_oom.common.OOMLog;

import java.io.IOException;

public class ForkJvmHeapDumper implements HeapDumper {


    public static final String TAG = "OOMMonitor_ForkJvmHeapDumper";
    /**
     * Read and written only inside the synchronized dump path.
     */
    public boolean mLoadSuccess;

    public static class Holder {
        public static final ForkJvmHeapDumper INSTANCE = new ForkJvmHeapDumper();
    }


    public static ForkJvmHeapDumper getInstance() {
        return Holder.INSTANCE;
    }

    private ForkJvmHeapDumper() {}

    private void init() {
        if (mLoadSuccess) {
            return;
        }

        // If loading fails the flag stays false, so the next dump tries to load again.
        if (Monitor_SoKt.loadSoQuietly("fast-dump")) {
            mLoadSuccess = true;
            nativeInit();
        }
    }

    private native void nativeInit();

    private native int suspendAndFork();
    private native boolean resumeAndWait(int pid);
    private native void exitProcess();

    @Override
    public synchronized boolean dump(String path) {
        OOMLog.i(TAG, "dump " + path);

        if (!OOMConfig.getInstance().isSdkVersionMatch()) {
            // An unsupported SDK throws instead of returning false, so callers must handle the
            // exception.
            throw new UnsupportedOperationException("dump failed caused by sdk version not supported!");
        }

        init();

        if (!mLoadSuccess) {
            OOMLog.e(TAG, "dump failed caused by so not loaded!");
            return false;
        }

        boolean dumpRes = false;
        try {
            OOMLog.i(TAG, "before suspend and fork.");
            int pid = suspendAndFork();
            // fork semantics: 0 is the child, a positive value is the parent, and a negative value
            // leaves dumpRes false.
            if (pid == 0) {
                // Child process
                try {
                    Debug.dumpHprofData(path);
                } finally {
                    // The child exits in finally, even after a failed dump, so it never returns
                    // into app code.
                    exitProcess();
                }
            } else if (pid > 0) {
                // Parent process
                dumpRes = resumeAndWait(pid);
                OOMLog.i(TAG, "dump " + dumpRes + ", notify from pid " + pid);
            }
        } catch (IOException e) {
            OOMLog.e(TAG, "dump failed caused by " + e);
            e.printStackTrace();
        }

        return dumpRes;
    }
}
