/*
 * Listener given to the Wi-Fi connector while it searches for the device access point. Each retry
 * starts a new broadcast scan through the scan callback's task, and a timeout fails the task with
 * the find-device timeout code and flag false.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.wifi.WifiConnector;

public final class ApRetryCallback implements WifiConnector.ApRetryListener {
    public ScanResultCallback task;

    public ApRetryCallback(ScanResultCallback callback) {
        this.task = callback;
    }

    @Override
    public final void onRetry() {
        task.task.scanBroadcast();
    }

    @Override
    public final void onTimeout() {
        MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_AP_TIMEOUT,
                "MSDevice ap retry connect timeout", null);
        task.task.outer.handleFailure(message,false);
    }
}
