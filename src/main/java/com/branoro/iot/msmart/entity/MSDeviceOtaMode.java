package com.branoro.iot.msmart.entity;

/**
 * The firmware update mode a module is switched to (BleConfigHandler.switchModuleMode), by the
 * number the page gives.
 */
public final class MSDeviceOtaMode {
    public final int value;

    private MSDeviceOtaMode(int value) {
        this.value = value;
    }

    public static MSDeviceOtaMode getOtaMode(int value) {
        return new MSDeviceOtaMode(value);
    }
}
