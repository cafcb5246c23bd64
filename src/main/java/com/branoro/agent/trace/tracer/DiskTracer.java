/*
 * Reports the app's disk usage once per app version. When the tracer comes alive, it checks the
 * stored version against the current one and, if they differ or none is stored, schedules a
 * delayed report. The report turns AppSpaceInfo's JSON into an info-level issue, sends it through
 * the trace plugin, then stores the current version.
 */
package com.branoro.agent.trace.tracer;

import android.text.TextUtils;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.common.utils.ApmSpInfoUtil;
import com.branoro.agent.trace.TracePlugin;
import com.branoro.agent.trace.disk.AppSpaceInfo;

/**
 * 应用内硬盘使用情况监听
 * 1.每次版本更新上报一次数据
 * 2.接口调用上报一次数据
 */
public class DiskTracer extends Tracer {

    public static final String TAG = "Apm.DiskTracer";

    /**
     * Delay in milliseconds that onAlive passes to reportData, so 5000 means five seconds.
     */
    public static final long TIME = 5000;//延迟5秒后上报数据

    @Override
    public void onAlive() {
        ApmLog.d(TAG, "DiskTracer onAlive");
        super.onAlive();
        if (needReport()) {
            reportData(TIME);
        }
    }

    @Override
    public void onDead() {
        ApmLog.d(TAG, "DiskTracer onDead");
        super.onDead();
    }

    /**
     * 上报数据
     *
     * @param time 延迟时间（毫秒）
     */
    public void reportData(long time) {
        ApmHandlerThread.getDefaultHandler().postDelayed(() -> {
            Plugin plugin = TracePlugin.getInstance();
            // Returning here skips saving the version, so the next start tries again.
            if (null == plugin) {
                return;
            }
            AppSpaceInfo info = new AppSpaceInfo();
            Issue issue = Issue.obtain();
            issue.setType(TYPE.app_disk_use);
            issue.setShowName("Disk Monitor");
            issue.setLevel(LEVEL.info);
            issue.addParams("type","normal");

            issue.addParams("message", info.getJsonStringInfo());
            plugin.reportData(issue);
            // The version is saved only after the report is handed off, so later starts on this
            // version skip reporting.
            ApmSpInfoUtil.setDiskVersionInfo(ApmEnv.getAppVersionName());
        }, time);
    }

    /**
     * 判断是否需要上报信息
     *
     * @return 是否需要上报
     */
    private boolean needReport() {
        String version = ApmSpInfoUtil.getDiskVersionInfo();

        // No stored version, as on a first install, means a report is due.
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        // The comparison ignores case, so "1.2-Beta" and "1.2-beta" count as the same version.
        if (!version.equalsIgnoreCase(ApmEnv.getAppVersionName())) {
            return true;
        }
        return false;
    }
}
