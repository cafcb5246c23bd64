/*
 * Listener for reconnecting to the device AP after a failed search: a successful connection
 * restarts the device scan, a timeout fails the task without cancellation.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.wifi.WifiConnector;

/**
 * 功能描述：重连设备AP的回调
 */
public final class ReconnectCallback implements WifiConnector.ApRetryListener {

    public ApScanCallback scanCallback;

    public ReconnectCallback(ApScanCallback cb) {
        this.scanCallback = cb;
    }

    @Override
    public void onConnected() {
        // Starts a new scan, which reports back through the task's scan callback.
        scanCallback.apConfig.startDeviceScan();
    }

    @Override
    public void onTimeout() {
        // 重连设备AP超时,则报错
        MSErrorMessage errorResponse = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_AP_TIMEOUT, "MSDevice ap retry connect timeout", null);
        // Uses the same find-device timeout code as ApScanCallback, with its own message text.
        ApDeviceConfigTask.handleFailure(scanCallback.apConfig, errorResponse, false);
    }
}
