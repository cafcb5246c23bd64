package com.branoro.iot.msmart.config.ble.params;

/**
 * How a Bluetooth configuration hands the router to the device: PRE_CONNECT only prepares the
 * device (no Wi-Fi data is sent), AUTH_CONNECT sends the router after the device is authorised,
 * AUTH_WIRED_CONNECT does the same for a wired module.
 */
public enum MSBleSecondConfigType {
    PRE_CONNECT,
    AUTH_CONNECT,
    AUTH_WIRED_CONNECT
}
