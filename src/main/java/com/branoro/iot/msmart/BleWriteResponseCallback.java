/*
 * Turns a byte result into a direct BLE write. onComplete sends the delivered bytes to the stored
 * MAC through the connection, and the stored callback gets the write's outcome. An upstream error
 * skips the write and goes to that callback unchanged.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class BleWriteResponseCallback implements MSDataCallback<byte[]> {
    public MSDeviceDirectConnection connection;
    public MSCallback callback;
    public String mac;

    public BleWriteResponseCallback(MSDeviceDirectConnection connection, MSCallback callback, String mac) {
        this.connection = connection;
        this.callback = callback;
        this.mac = mac;
    }

    @Override
    public final void onComplete(byte[] data) {
        this.connection.directBleWriteData(this.mac, data, this.callback);
    }

    @Override
    public final void onError(MSErrorMessage message) {
        this.callback.onError(message);
    }
}
