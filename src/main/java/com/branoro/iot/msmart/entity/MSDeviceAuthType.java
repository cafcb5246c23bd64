package com.branoro.iot.msmart.entity;

/**
 * A BLE device's authorisation state, as the device reports it in its auth replies (one byte):
 * MSDeviceAuthCheck, the user has to confirm on the appliance; MSDeviceAuthenticWait, the device
 * waits for that confirmation.
 */
public enum MSDeviceAuthType {
    MSDeviceAuthCheck(0),
    MSDeviceAuthenticWait(1);

    public int value;

    MSDeviceAuthType(int value) {
        this.value = value;
    }

    /** The state the device's byte stands for; null for a byte no state has. */
    public static MSDeviceAuthType getAuthType(int value) {
        for (MSDeviceAuthType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
