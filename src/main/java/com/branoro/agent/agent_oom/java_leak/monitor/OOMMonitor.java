package com.branoro.agent.agent_oom.java_leak.monitor;

import android.os.Handler;
import android.os.HandlerThread;

import com.branoro.agent.agent_oom.HprofType;
import com.branoro.agent.agent_oom.OOMConfig;
import com.branoro.agent.agent_oom.common.OOMLog;
import com.branoro.agent.agent_oom.fast_dump.ForkJvmHeapDumper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Checks the Java heap every loop delay; when its use stays above the threshold for the configured
 * number of checks in a row, the heap is dumped, a report is written and both are handed to the
 * config's uploaders (whose report callback starts the loop again). The loop stops meanwhile.
 */
public class OOMMonitor {
    public static final OOMMonitor INSTANCE = new OOMMonitor();
    private static final String TAG = "Apm.OOMMonitor";

    private OOMMonitorConfig config;
    private Handler handler;
    private int overCount = 0;
    private long loopDelay;
    private final Runnable check = this::check;

    public synchronized void init(OOMMonitorConfig config) {
        this.config = config;
        if (handler == null) {
            HandlerThread thread = new HandlerThread("apm_oom");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public synchronized void startLoop(boolean clearQueue, boolean postAtFront, long delay) {
        if (handler == null) {
            return;
        }
        loopDelay = delay;
        if (clearQueue) {
            handler.removeCallbacks(check);
        }
        if (postAtFront) {
            handler.postAtFrontOfQueue(check);
        } else {
            handler.postDelayed(check, delay);
        }
    }

    public synchronized void stopLoop() {
        if (handler != null) {
            handler.removeCallbacks(check);
        }
    }

    private void check() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        float ratio = (float) used / runtime.maxMemory();
        overCount = ratio > OOMConfig.getInstance().getHeapThreshold() ? overCount + 1 : 0;
        if (overCount < OOMConfig.getInstance().getMaxOverThresholdCount()) {
            handler.postDelayed(check, loopDelay);
            return;
        }
        overCount = 0;
        dumpAndReport(used, runtime.maxMemory());
    }

    private void dumpAndReport(long used, long max) {
        long time = System.currentTimeMillis();
        File hprof = new File(OOMFileManager.INSTANCE.getHprofDir(), time + ".hprof");
        boolean dumped;
        try {
            dumped = ForkJvmHeapDumper.getInstance().dump(hprof.getAbsolutePath());
        } catch (Exception e) {
            dumped = false;
        }
        try {
            JSONObject report = new JSONObject();
            report.put("time", time);
            report.put("javaHeapUsed", used);
            report.put("javaHeapMax", max);
            report.put("hprof", dumped ? hprof.getName() : "");
            String content = report.toString();
            File file = new File(OOMFileManager.INSTANCE.getReportDir(), time + "_oom.json");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            if (dumped && config.hprofUploader != null) {
                config.hprofUploader.upload(hprof, HprofType.ORIGIN);
            }
            if (config.reportUploader != null) {
                config.reportUploader.upload(file, "java_oom", content);
            }
        } catch (Exception e) {
            OOMLog.e(TAG, "OOM report failed: " + e);
            if (config.errorListener != null) {
                config.errorListener.error(String.valueOf(e.getMessage()));
            }
        }
    }
}
