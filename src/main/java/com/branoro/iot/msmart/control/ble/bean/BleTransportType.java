package com.branoro.iot.msmart.control.ble.bean;

/**
 * What a BLE transport frame carries: a control command or a status query. Its value is the
 * command number the control proxies take (0 query, 1 control).
 */
public enum BleTransportType {
    CONTROL(1), QUERY(0);

    private final int value;

    BleTransportType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
