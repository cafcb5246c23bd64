/*
 * Attached to each file-content packet, but both callbacks are empty, so the next packet waits for
 * the device's acknowledgement in handleResponse instead.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class FileContentCallback implements MSCallback {
    public BleOtaTask task;

    public FileContentCallback(BleOtaTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
    }
}
