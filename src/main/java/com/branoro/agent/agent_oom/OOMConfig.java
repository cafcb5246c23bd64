package com.branoro.agent.agent_oom;

import android.os.Build;

/** The OOM monitor's limits and timings. */
public class OOMConfig {
    private static final OOMConfig INSTANCE = new OOMConfig();

    public static OOMConfig getInstance() {
        return INSTANCE;
    }

    /** Heap dumps by fork run from Android N (the fork dumper's supported range). */
    public boolean isSdkVersionMatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** OOM report files kept at most; the oldest beyond go. */
    public int getReportFileMax() {
        return 5;
    }

    public long getUploadReportFileDelay() {
        return 10_000L;
    }

    public long getMonitorLoopDelay() {
        return 15_000L;
    }

    /** Share of the Java heap in use above which a check counts as over. */
    public float getHeapThreshold() {
        return 0.85f;
    }

    /** Checks over the threshold in a row that make a dump. */
    public int getMaxOverThresholdCount() {
        return 3;
    }
}
