/*
 * SDK-wide settings kept as mutable static fields that any caller can reassign; enabled has no
 * initializer and starts false.
 */
package com.branoro.iot.msmart.config2;

public final class SdkConfig {
    public static String corePackageName = "com.branoro.iot.msmart.core";
    public static String buildType = "debug";
    public static boolean sdkEnabled = true;
    public static boolean enabled;
    public static String versionName = "1.0";

    static {
        Boolean.parseBoolean("true");
    }
}
