package com.branoro.iot.msmart.config.ble.params;

/**
 * How a Bluetooth bind treats the device's authorisation: BIND_WITHOUT_AUTH binds at once (the
 * bind frame's flag 0x02); with no type set the device asks for authorisation (flag 0x01).
 */
public enum MSBLEBindActionType {
    BIND_WITHOUT_AUTH
}
