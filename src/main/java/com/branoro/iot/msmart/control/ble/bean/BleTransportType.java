package com.branoro.iot.msmart.control.ble.bean;

/**
 * What a BLE transport frame carries: a control command or a status query.
 */
public enum BleTransportType {
    CONTROL, QUERY
}
