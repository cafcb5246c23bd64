package com.branoro.iot.msmart;

import android.bluetooth.BluetoothGatt;

import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Connection state of a BLE device and the data it sends.
 */
public abstract class MSBleInfoCallback {

    public abstract void connectSuccess(BluetoothGatt gatt);

    public abstract void connectFail(MSErrorMessage errorMessage);

    public void onWriteDataNotify(String uuid, byte[] data, boolean success) {
    }

    public void onReadDataNotify(String uuid, byte[] data, boolean readAll) {
    }

    public void onReciverData(String uuid, byte[] data) {
    }

    public void onRssiChange(int rssi) {
    }
}
