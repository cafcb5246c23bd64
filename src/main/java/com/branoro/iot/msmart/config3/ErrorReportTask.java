/*
 * Runnable posted by notifyError: it first sends a last-error report built from the device's map,
 * Wi-Fi info and a composed error code, then passes the error itself to the listener. Both calls
 * go to the listener captured at post time, and nothing is sent if that listener is null.
 */
package com.branoro.iot.msmart.config3;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.http.params.ErrorReporter;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

/**
 * 错误上报任务
 */
@NBSInstrumented
public final class ErrorReportTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public AbstractDeviceConfig adapter;
    /**
     * 配网进度回调
     */
    public MSProgressCallback<MSDevice, MSDeviceConfigStep> callback;

    /**
     * 配网设备
     */
    public MSDevice device;

    /**
     * 错误消息
     */
    public MSErrorMessage errorMessage;

    public ErrorReportTask(AbstractDeviceConfig adapter, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback, MSDevice device, MSErrorMessage errorMessage) {
        this.adapter = adapter;
        this.callback = callback;
        this.device = device;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        MSProgressCallback<MSDevice, MSDeviceConfigStep> cb = callback;
        if (null != cb) {
            // The device's own map is changed in place to add "wifiinfo", so device must be
            // non-null whenever a listener is set.
            Map<String, Object> map = device.getMap();
            map.put("wifiinfo", WifiUtils.getWifiInfoJson());
            MSErrorInfo error = new MSErrorInfo();
            error.setErrorType(MSErrorType.SDK);
            error.setMsg(errorMessage.getErrorMessage());
            error.setErrorCode(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                    MSErrorCode.SrcCode.SRC_SDK,
                    errorMessage.getErrorCode()));
            // A device with a null or empty serial is reported under a fixed placeholder serial,
            // so the report always carries a value.
            cb.onLastErrorReport(
                    TextUtils.isEmpty(device.getDeviceSN()) ? "00000000000000000000000000000001" : device.getDeviceSN(),
                    ErrorReporter.AppInfoProvider.getAppInfo(),
                    error,
                    map);

            // The code is composed a second time and written back into the same MSErrorMessage
            // object, so the caller's message holds the composed code after this runs.
            errorMessage.setErrorCode(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                    MSErrorCode.SrcCode.SRC_SDK,
                    errorMessage.getErrorCode()));
            // onError always follows onLastErrorReport, so listeners see the report before the
            // failure.
            cb.onError(errorMessage);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
