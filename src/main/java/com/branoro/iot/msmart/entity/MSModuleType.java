/*
 * Module kinds with codes 0 to 5 in declaration order; getValue returns code, which is public and
 * reassignable.
 */
package com.branoro.iot.msmart.entity;

public enum MSModuleType {
    WIFI(0),
    BLEWIFI(1),
    BLE(2),
    LOCAL(3),
    TYPE_QRCODE(4),
    WIREDBLE(5);
    public int code = 0;

    private MSModuleType(int code) {
        this.code = code;
    }

    public final int getValue() {
        return this.code;
    }
}
