package com.branoro.iot.msmart.config.ble.params;

/**
 * Parameters for handing a new router to a device that is already bound, over Bluetooth
 * (MSDeviceBleRouterTask).
 */
public class MSBleRouterParams extends MSDeviceBleConfigParams {

    /**
     * Whether the router's random code is used to find the device on the cloud afterwards.
     */
    public boolean supportRandomCode;

    public boolean isSupportRandomCode() {
        return supportRandomCode;
    }
}
