/*
 * Attached to the single status byte that opens the upgrade, but both handlers are empty, so
 * progress waits for a reply starting with 0x01.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WriteFirmwareStatusCallback implements MSCallback {
    public BleOtaTask task;

    public WriteFirmwareStatusCallback(BleOtaTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
    }
}
