/*
 * Compile-time constants for the SDK module: package name, build type and a debug switch.
 */
package app.config.sdk;

public final class SdkConfig {
    public static final String packageName = "com.branoro.iot.msmartsdk";
    public static final String buildType = "release";
    // debug开关
    public static final boolean debugEnabled = false;
}
