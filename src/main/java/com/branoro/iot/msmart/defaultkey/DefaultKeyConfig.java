package com.branoro.iot.msmart.defaultkey;

/**
 * 缺省值
 */
public final class DefaultKeyConfig {
    /**
     * DEBUG is never assigned in this class, so it stays false regardless of the build type
     * string.
     */
    public static boolean DEBUG;
    public static String KEY_APPLICATION_ID = "com.branoro.iot.msmart.msmart_defaultkey";
    public static String KEY_BUILD_TYPE = "debug";
    public static String KEY_VERSION_NAME = "1.0";

    static {
        // The parsed value is not stored; DEBUG keeps its default value.
        Boolean.parseBoolean("true");
    }

}
