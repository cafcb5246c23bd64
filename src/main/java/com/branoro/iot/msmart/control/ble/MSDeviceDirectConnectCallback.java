package com.branoro.iot.msmart.control.ble;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.control.ble.bean.MSBleConnectStateType;
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean;

/**
 * Result of a direct BLE connection: each connection step, the signal strength, then the
 * connected device or the error.
 */
public abstract class MSDeviceDirectConnectCallback implements MSDataCallback<MSDirectConnectBean> {

    public void onRssiChange(int rssi) {
    }

    public void onStepChange(MSBleConnectStateType type) {
    }
}
