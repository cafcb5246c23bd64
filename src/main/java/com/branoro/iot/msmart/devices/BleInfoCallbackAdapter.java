/*
 * Sits between GattConnectionManager and a BleDevice and routes connection events. A failure goes
 * to the device's app callback, while a successful connection clears the four send queues and
 * starts key exchange instead of being reported. RSSI and write notifications are passed through
 * when an app callback is set, and received data goes to the app callback first and then to the
 * device's onReceiveData.
 */
package com.branoro.iot.msmart.devices;

import android.bluetooth.BluetoothGatt;

import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class BleInfoCallbackAdapter extends MSBleInfoCallback {

    public BleDevice device;

    public BleInfoCallbackAdapter(BleDevice device) {
        this.device = device;
    }

    @Override
    public void connectFail(MSErrorMessage msErrorMessage) {
        device.notifyConnectFail(msErrorMessage);
    }

    /*****
     * 描述：连接成功后清除所有发送队列
     */
    @Override
    public void connectSuccess(BluetoothGatt gatt) {
        // Success is not forwarded to the app callback here; descriptorQueue is left as it is.
        device.initQueue.clear();
        device.transportQueue.clear();
        device.dataQueue.clear();
        device.specialQueue.clear();
        device.startKeyExchange();
    }

    @Override
    public void onWriteDataNotify(String address, byte[] bytes, boolean onlyFirst) {
        if (BleDevice.getBleInfoCallback(device) != null) {
            BleDevice.getBleInfoCallback(device).onWriteDataNotify(address, bytes, onlyFirst);
        }
    }

    @Override
    public void onRssiChange(int rssi) {
        if (BleDevice.getBleInfoCallback(device) != null) {
            BleDevice.getBleInfoCallback(device).onRssiChange(rssi);
        }
    }

    @Override
    public void onReciverData(String address, byte[] bytes) {
        if (BleDevice.getBleInfoCallback(device) != null) {
            BleDevice.getBleInfoCallback(device).onReciverData(address, bytes);
        }
        // Runs whether or not an app callback is set.
        device.onReceiveData(address, bytes);
    }
}
