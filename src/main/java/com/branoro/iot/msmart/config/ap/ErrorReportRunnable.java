/*
 * Reports a configuration error to an MSProgressCallback in two calls: first a last-error report
 * with an SDK-type record, then onError with the same error object after its code is recomputed
 * with the module source code. Both codes are built with getErrCode from the CONFIG_NET business
 * code, a source code and the error's own code. Nothing is sent when no callback was given.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.http.params.ErrorReporter.AppInfoProvider;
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

@NBSInstrumented
public final class ErrorReportRunnable implements Runnable {
  public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

  public DeviceApConfigTask task;

  public MSProgressCallback callback;

  public MSDevice device;

  public MSErrorMessage error;

  public ErrorReportRunnable(DeviceApConfigTask task, MSProgressCallback callback, MSDevice device, MSErrorMessage error) {
    this.task = task;
    this.callback = callback;
    this.device = device;
    this.error = error;
  }

  @Override
  public void run() {
    NBSRunnableInstrumentation.preRunMethod(this);
    if (null != callback) {

      // Extras are the device's map plus the current Wi-Fi info under "wifiinfo".
      Map<String, Object> extra = device.getMap();
      extra.put("wifiinfo", WifiUtils.getWifiInfoJson());
      MSErrorInfo errorInfo = new MSErrorInfo();
      errorInfo.setErrorType(MSErrorType.SDK);
      errorInfo.setMsg(error.getErrorMessage());
      // Reads the error's code before the reassignment below overwrites it; reversing the two
      // steps would build the report from an already converted code.
      errorInfo.setErrorCode(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, error.getErrorCode()));
      // A fixed 32-character string is sent instead of an empty device SN.
      callback.onLastErrorReport(TextUtils.isEmpty(device.getDeviceSN()) ? "00000000000000000000000000000001" : device.getDeviceSN(), AppInfoProvider.getInfo(), errorInfo, extra);

      // The same error object is changed in place, so the caller's onError receives the
      // module-source code.
      error.setErrorCode(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_MODULE, error.getErrorCode()));
      callback.onError(error);
    }
    NBSRunnableInstrumentation.sufRunMethod(this);
  }
}
