/*
 * Measures how long each activity takes from its pre-create callback (or its create callback below
 * API 29) until it gains focus, and reports that time as a page-performance issue. At creation it
 * stores the uptime keyed by the activity's short component string, and it keeps a method-trace
 * index mark in the shared record field. On focus it turns these into a load time and hands the
 * work to a background handler. There, a load time above pageLoadThreshold copies the traced
 * methods, writes a trimmed stack plus logcat to a dump file queued for upload, and marks the
 * issue as an error. onAlive registers the listeners and onDead removes them.
 */
package com.branoro.agent.trace.tracer;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.task.gray.UploadFileTaskGray;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.common.utils.DumpFileUtils;
import com.branoro.agent.common.utils.DumpInfoUtil;
import com.branoro.agent.common.utils.RunTimeInfo;
import com.branoro.agent.trace.TracePlugin;
import com.branoro.agent.trace.core.AppMethodBeat;
import com.branoro.agent.trace.items.MethodItem;
import com.branoro.agent.trace.listeners.IAppMethodBeatListener;
import com.branoro.agent.trace.util.TraceDataUtils;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageTracer extends Tracer implements Application.ActivityLifecycleCallbacks, IAppMethodBeatListener {
    public static final String TAG = "Apm.PageTracer";
    /**
     * Load-time limit in milliseconds, matching the uptimeMillis differences it is compared with;
     * the constructor always overwrites the 1000 default.
     */
    public int pageLoadThreshold = 1000;
    public final String METHOD_STACK = "method stack:";

    /**
     * Start uptime per activity, keyed by ComponentName.toShortString(); an entry is removed as
     * soon as its activity is focused.
     */
    public final HashMap<String, Long> pageTime = new HashMap<String, Long>();

    /**
     * Index mark for the activity being created most recently; each new creation overwrites it,
     * and a focus event clears it.
     */
    public AppMethodBeat.IndexRecord record = null;

    public PageTracer(int pageLoadThreshold) {
        this.pageLoadThreshold = pageLoadThreshold;
    }

    /**
     * Runs on the APM handler thread so that copying trace data, writing files and gathering
     * runtime metrics stay off the caller's thread; the runnable holds its own indexRecord
     * reference, so clearing the field afterwards does not affect it.
     */
    private void analyseData(final Activity activity, final long loadTime, final AppMethodBeat.IndexRecord indexRecord) {
        ApmHandlerThread.getDefaultHandler().post(new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (indexRecord == null) {
                ApmLog.printErrAndReport(TAG,null, "indexRecord is null !");
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }

            String dumpFileKey = null;

            boolean isException = false;

            // Only slow pages pay for the trace copy and the dump file; e.g. a 1500 ms load with a
            // 1000 ms threshold is dumped and reported as an exception.
            if (loadTime > pageLoadThreshold) {
                long[] data = AppMethodBeat.getInstance().copyData(indexRecord);
                File file = getDumpFile(loadTime, data);
                if (null != file) {
                    // Only the file name is reported as fileUrlPath, not the full path.
                    dumpFileKey = file.getName();
                }
                isException = true;
            }

            // The mark is released after its data has been copied, on both the slow and the fast
            // path.
            indexRecord.release();

            reportData(activity, loadTime, isException, dumpFileKey);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    });
    }

    /**
     * The threshold argument receives the measured load time. Builds a call stack from the raw
     * trace data, trims it toward 30 entries and writes it through DumpFileUtils; returns null
     * only when the data array is empty.
     */
    private File getDumpFile(final long threshold, final long[] data) {
        if (data.length > 0) {
            LinkedList<MethodItem> linkedList = new LinkedList<>();
            final StringBuilder reportBuilder = new StringBuilder();
            // 获取堆栈
            TraceDataUtils.structuredDataToStack(data, linkedList, false, -1);
            // 裁剪堆栈
            TraceDataUtils.trimStack(linkedList, 30, new TraceDataUtils.IStructuredDataFilter() {
                public boolean isFilter(long during, int filterCount) {
                    // Drops methods whose duration is below five times the current filter count;
                    // e.g. in the third round anything under 15 ms is removed.
                    return during < filterCount * 5;
                }

                public int getFilterMaxCount() {
                    return 60;
                }

                public void fallback(List<MethodItem> stack, int size) {
                    ApmLog.w(TAG, "[fallback] size:%s targetSize:%s stack:%s", size, 30, stack);
                    // Removes every item from index min(size, 30) onward, so at most the first 30
                    // stack entries remain.
                    Iterator iterator = stack.listIterator(Math.min(size, 30));
                    while (iterator.hasNext()) {
                        iterator.next();
                        iterator.remove();
                    }
                }
            });

            long cost = threshold;
            long stackCost = TraceDataUtils.stackToString(linkedList, reportBuilder, null);
            cost = Math.max(cost, stackCost);
            final String dumpPath = DumpFileUtils.dumpPageTimeoutTrace(new DumpFileUtils.IDumpFileListener() {
                @Override
                public void dumpPreStart(RandomAccessFile mRandomAccessFile) {
                }

                @Override
                public void dumpContent(RandomAccessFile mRandomAccessFile) {
                    try {
                        String log = DumpInfoUtil.getLogcat();
                        // Logcat output is written first, and the method stack follows under its
                        // header only when the stack string is non-empty.
                        mRandomAccessFile.write(log.getBytes("UTF-8"));
                        if (reportBuilder.length() > 0) {
                            mRandomAccessFile.write("\n\n".getBytes("UTF-8"));
                            mRandomAccessFile.write(METHOD_STACK.getBytes("UTF-8"));
                            mRandomAccessFile.write("\n".getBytes("UTF-8"));
                            mRandomAccessFile.write(reportBuilder.toString().getBytes("UTF-8"));
                        }
                    } catch (IOException e) {
                        ApmLog.printErrAndReport(TAG,e, "StartUpTracer dump error:");
                    }
                }

                @Override
                public void dumpFinish(boolean complete, File file) {
                    // 文件上传
                    UploadFileTaskGray.getInstance().addFile(file);

                }
            });
            return new File(dumpPath);
        }
        return null;
    }

    private void reportData(Activity activity, long loadTime, boolean isException, String fileUrlPath) {
        TracePlugin plugin = TracePlugin.getInstance();
        // No issue is built when the plugin instance is absent.
        if (plugin == null) {
            return;
        }
        Issue issue = Issue.obtain();
        issue.setType(TYPE.app_page_performance);
        issue.setShowName(activity.getComponentName().getClassName());
        issue.addParams("elapsedTime", loadTime);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("fps", plugin.getFps());
        hashMap.put("cpu", (int)RunTimeInfo.getCpuUsage());
        // The memory values are divided by 1024 twice; e.g. 268435456 becomes 256.
        long pss = RunTimeInfo.getUseMemoryValue(ApmEnv.getApplication()) / 1024 /1024;
        int memoryUsage = (int) pss;
        hashMap.put("usememory", memoryUsage);
        long totalMemory = RunTimeInfo.getTotalMemory() / 1024 / 1024;
        hashMap.put("avamemory", (int) totalMemory);

        issue.addParams("loadPage", hashMap);

        String eventType;
        String message;
        // Only slow pages raise the issue level to error; normal pages keep the level that
        // Issue.obtain() gives them.
        if (isException) {
            issue.setLevel(LEVEL.error);
            eventType = "exception";
            message = "The Metrics are exceptions.";
        } else {
            eventType = "normal";
            message = "The Metrics are normal.";
        }
        if (!TextUtils.isEmpty(fileUrlPath)) {
            issue.addParams("fileUrlPath", fileUrlPath);
        }
        issue.addParams("type", eventType);
        issue.addParams("message", message);
        plugin.reportData(issue);
    }

    @Override
    public void onActivityFocused(final Activity activity) {
        String activityName = activity.getComponentName().toShortString();
        // Removing the entry means a later refocus of the same activity finds no start time and
        // reports nothing.
        Long startTime = pageTime.remove(activityName);
        if (startTime != null && startTime > 0) {
            long loadTime = SystemClock.uptimeMillis() - startTime;
            // The current record is passed along before the field is cleared below.
            analyseData(activity, loadTime, record);
        }
        if(record!=null){
            record = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Below API 29 the pre-created callback is not delivered, so mark the start here instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            record = AppMethodBeat.getInstance().maskIndex("PageTracer#activityCreated");
            pageTime.put(activity.getComponentName().toShortString(), SystemClock.uptimeMillis());
        }
    }


    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The interface's default pre-create hook is called first, and then the start is marked
        // before onCreate runs, so onCreate's own time is included.
        Application.ActivityLifecycleCallbacks.super.onActivityPreCreated(activity, savedInstanceState);
        record = AppMethodBeat.getInstance().maskIndex("PageTracer#activityCreated");
        String activityName = activity.getComponentName().toShortString();
        pageTime.put(activityName, SystemClock.uptimeMillis());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onAlive() {
        ApmLog.d(TAG, "PageTracer onAlive");
        // The base tracer is started before this tracer subscribes to method-beat events and
        // activity callbacks.
        super.onAlive();
        AppMethodBeat.getInstance().addListener(this);
        ApmEnv.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDead() {
        ApmLog.d(TAG, "PageTracer onDead");
        super.onDead();
        // Shutdown is the reverse of onAlive: lifecycle callbacks are unregistered first, then the
        // method-beat listener.
        ApmEnv.getApplication().unregisterActivityLifecycleCallbacks(this);
        AppMethodBeat.getInstance().removeListener(this);
    }
}
