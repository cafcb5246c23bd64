/*
 * Adapts a LocalScanTask result callback to the MSFindLanDeviceCallback used by
 * ApConfigTask.findLanDevice and records a LAN-specific error code on the task.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config.callback.MSFindLanDeviceCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

public final class LanDeviceCallback implements MSDataCallback {
  public ApConfigTask task;

  public MSFindLanDeviceCallback callback;

  public LanDeviceCallback(ApConfigTask task, MSFindLanDeviceCallback callback) {
    this.task = task;
    this.callback = callback;
  }

  @Override
  public final void onComplete(Object result) {
    // The result must be an MSDeviceScanResult; any other type throws ClassCastException.
    onLanResult((MSDeviceScanResult) result);
  }

  private void onLanResult(MSDeviceScanResult result) {
    callback.onComplete(result);
    // When the device is not yet online by SN, a later WAN discovery failure reports
    // CODE_LAN_ONLINE, because WanDeviceCallback.onError uses the task's errorCode.
    if (!task.device.isSnOnline()) {
      task.setErrorCode(MSErrorCode.ApConfigErroCode.CODE_LAN_ONLINE);
    }
    SdkLogger.logDebug(task.logTag, "lan is online");
  }

  @Override
  public final void onError(MSErrorMessage errorMessage) {
    callback.onError(errorMessage);
  }
}
