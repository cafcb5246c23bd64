/*
 * Runnable that reports a configuration error twice through the progress callback: first as an SDK
 * error report with Wi-Fi info, then as the error shown to the caller. The raw code is composed
 * once with the SDK source for the report and once with the module source for the caller.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.http.params.AppInfoProvider;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

/**
 * 功能描述：上报配网错误并回调
 */
@NBSInstrumented
public final class ProgressReportTask implements Runnable {

    public MSProgressCallback progressCallback;
    public MSDevice device;
    public MSErrorMessage errorMessage;
    public ApDeviceConfigTask apConfig;

    public ProgressReportTask(ApDeviceConfigTask apConfig, MSProgressCallback progressCallback, MSDevice device, MSErrorMessage errorMessage) {
        this.apConfig = apConfig;
        this.progressCallback = progressCallback;
        this.device = device;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // With no callback, nothing is reported and the error never reaches the caller.
        if (null != progressCallback) {
            //获取wifi信息
            Map<String, Object> additionalParams = device.getMap();
            additionalParams.put("wifiinfo", WifiUtils.getWifiInfoJson());
            //上报异常码
            MSErrorInfo errorInfo = new MSErrorInfo();
            errorInfo.setErrorType(MSErrorType.SDK);
            errorInfo.setMsg(errorMessage.getErrorMessage());
            // The report code is composed from business code CONFIG_NET, source SRC_SDK and the
            // raw error code.
            errorInfo.setErrorCode(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                    MSErrorCode.SrcCode.SRC_SDK, errorMessage.getErrorCode()));

            // An empty serial number is replaced by a fixed 32-character value so the report
            // always carries an identifier.
            progressCallback.onLastErrorReport(TextUtils.isEmpty(device.getDeviceSN())
                    ? "00000000000000000000000000000001"
                    : device.getDeviceSN(), AppInfoProvider.getTimeStamp(), errorInfo, additionalParams);
            //给用户提示错误码
            int errcode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                    MSErrorCode.SrcCode.SRC_MODULE, errorMessage.getErrorCode());
            // The passed-in message is changed in place, so after run it holds the composed
            // SRC_MODULE code rather than the raw one.
            errorMessage.setErrorCode(errcode);
            progressCallback.onError(errorMessage);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
}
