package com.branoro.iot.msmart.devicecontrol;

public final class DeviceControlConfig {

    /**
     * DEBUG is never assigned here, so it stays false however the build type reads.
     */
    public static boolean DEBUG;
    public static String APPLICATION_ID = "com.branoro.iot.msmart.devicecontrol";
    public static String BUILD_TYPE = "debug";
    public static String VERSION_NAME = "1.0";

    static {
        // The parsed value is not stored; DEBUG keeps its default value.
        Boolean.parseBoolean("true");
    }
}
