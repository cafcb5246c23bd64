/*
 * Adapts the connection result to MSCallback: success reports the manager's gatt to infoCallback
 * when one is set, and any error schedules a reconnect on the same manager.
 */
package com.branoro.iot.msmart.devices;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ConnectResultCallback implements MSCallback {
    public GattConnectionManager device;

    public ConnectResultCallback(GattConnectionManager device) {
        this.device = device;
    }

    @Override
    public final void onComplete() {
        if (device.infoCallback != null) {
            device.infoCallback.connectSuccess(device.gatt);
        }
    }

    @Override
    public final void onError(MSErrorMessage errorMsg) {
        device.scheduleReconnect();
    }
}
