package com.branoro.iot.msmart.control.ble.callback;

/**
 * Told of each transport frame a BLE device sends or is sent: the device's MAC, the command and the
 * data.
 */
public interface BleStatusTransportListener {

    void onReciverTranportData(String mac, int command, byte[] data);
}
