/*
 * Attached to the final upgrade command but does nothing on either outcome; completion is reported
 * only when handleResponse sees the device's reply.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class UpgradeCallback implements MSCallback {
    public BleOtaTask task;

    public UpgradeCallback(BleOtaTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
    }
}
