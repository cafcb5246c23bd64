/*
 * Write-result handler for the one-byte request sent by sendRestartCommand. It only logs success
 * or failure; the caller's callback is driven separately through notifyCommandComplete or
 * notifyCommandError.
 */
package com.branoro.iot.msmart.devices;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class RestartCallback implements MSCallback {

    public BleDevice device;

    public RestartCallback(BleDevice device) {
        this.device = device;
    }

    @Override
    public void onComplete() {
        SdkLogger.logDebug(device.logTag, "restart order send success");
    }

    @Override
    public void onError(MSErrorMessage msErrorMessage) {
        SdkLogger.logDebug(device.logTag, "restart order send fail " + msErrorMessage.getErrorMessage());
    }
}
