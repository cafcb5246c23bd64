/*
 * Forwards each frame received from the BLE device, with its event id, to the owning task's
 * onDataReceived; sent, acknowledged and failed frame notifications are ignored. connectSuccess
 * registers it on the device and clearCallback removes it.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.callback.PacketCallback;

public final class BleDataCallback implements PacketCallback {
    public BleConfigTask task;

    public BleDataCallback(final BleConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onFrameReceived(final int i, final byte[] array) {
        this.task.onDataReceived(i, array);
    }

    @Override
    public final void onFrameSent(int i, byte[] array) {
    }

    @Override
    public final void onFrameAcked(int i, byte[] array) {
    }

    @Override
    public final void onFrameFailed(int i, byte[] array) {
    }
}
