/*
 * Runnable posted by reportLastError that forwards a serial, source, error info and extra map to
 * the listener's onLastErrorReport.
 */
package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

/**
 * 最后错误上报任务
 *
 */
@NBSInstrumented
public final class LastErrorReportTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public AbstractDeviceConfig adapter;
    public String deviceSn;
    public String source;
    public MSErrorInfo errorInfo;
    public Map extras;

    public LastErrorReportTask(AbstractDeviceConfig adapter, String deviceSn, String source, MSErrorInfo errorInfo, Map extras) {
        this.adapter = adapter;
        this.deviceSn = deviceSn;
        this.source = source;
        this.errorInfo = errorInfo;
        this.extras = extras;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The listener is taken from the adapter when the task runs, not when it is posted, so a
        // callback cleared or replaced in between decides whether and where the report goes.
        MSProgressCallback<MSDevice, MSDeviceConfigStep> cb = adapter.getCallback();
        if (null != cb) {
            cb.onLastErrorReport(deviceSn, source, errorInfo, extras);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
