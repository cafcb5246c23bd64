/*
 * Compile-time constants for the scan module: package name, build type, debug switch, a timeout in
 * milliseconds and a version string.
 */
package app.config.scan;

public final class ScanConfig {
    public static final String packageName = "com.branoro.hmsscanplus";
    public static final String buildType = "release";
    // debug开关
    public static final boolean debugEnabled = false;
    public static final int timeoutMs = 1000;
    // 版本
    public static final String version = "1.0.0";
}
