package com.branoro.iot.msmart.control.ble.bean;

/**
 * How a directly connected device is controlled besides BLE: not at all, through MQTT, or
 * through the local Lua script.
 */
public enum ControlProxyType {
    NONE, MQTT, LOCALLUA
}
