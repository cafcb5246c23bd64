/*
 * Runnable that reports a configuration failure to the progress callback and then passes the same
 * failure to that callback's onError. The error report carries the configured device's field map
 * with current Wi-Fi details added, the device SN, app info, and an SDK-typed error whose code is
 * wrapped into the CONFIG_NET business range.
 */
package com.branoro.iot.msmart.config.fastconnect;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.http.params.ErrorReporter;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

/**
 * Error report task
 */
@NBSInstrumented
public final class ErrorReportTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public KLConfigTask config;
    public MSProgressCallback callback;
    public MSErrorMessage message;

    public ErrorReportTask(KLConfigTask config, MSProgressCallback callback, MSErrorMessage msMessage) {
        this.config = config;
        this.callback = callback;
        this.message = msMessage;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // With no callback, nothing is reported and no error is delivered.
        if (callback != null) {
            // Report error
            Map<String, Object> device = KLConfigTask.getDevice(config).getMap();
            // Adds the Wi-Fi details to the map returned by getMap, and that map is then passed to
            // the report.
            device.put("wifiinfo", WifiUtils.getWifiInfoJson());
            MSErrorInfo errorInfo = new MSErrorInfo();
            errorInfo.setErrorType(MSErrorType.SDK);
            errorInfo.setMsg(message.getErrorMessage());
            errorInfo.setErrorCode(
                    MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                            MSErrorCode.SrcCode.SRC_SDK,
                            message.getErrorCode()));
            // When the device has no SN yet, for example when it was never found on the router, a
            // fixed 32-character placeholder is sent in its place.
            callback.onLastErrorReport(TextUtils.isEmpty(KLConfigTask.getDevice(config).getDeviceSN())
                            ? "00000000000000000000000000000001"
                            : KLConfigTask.getDevice(config).getDeviceSN(),
                    ErrorReporter.AppInfoProvider.getAppInfo(),
                    errorInfo,
                    device
            );
            // This must follow the report, which reads the raw code. Moving it earlier would wrap
            // an already wrapped code inside the report.
            message.setErrorCode(
                    MSErrorCode.getErrCode(
                            MSErrorCode.BusinessCode.CONFIG_NET,
                            MSErrorCode.SrcCode.SRC_SDK,
                            message.getErrorCode()
                    )
            );
            // The caller receives the same message object, now carrying the wrapped code.
            callback.onError(message);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
