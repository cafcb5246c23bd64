/*
 * Static SDK settings. The static block parses the string "true", so enabled starts as true.
 */
package com.branoro.iot.msmart.config;

public final class Constants {
    public static boolean enabled;
    public static String packageName = "com.branoro.iot.msmart.after_sales";
    public static String logLevel = "debug";
    public static String sdkVersion = "1.0";

    static {
        enabled = Boolean.parseBoolean("true");
    }
}
