package com.branoro.iot.msmart.control.ble;

import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

/**
 * Told of a directly connected BLE device's status, of the data it sends, and of failures.
 */
public interface MSBleDeviceStatusChangeListener {

    void onStatusChange(Map<String, Object> status);

    void onDataChange(int type, byte[] data);

    void onError(MSErrorMessage errorMessage);
}
