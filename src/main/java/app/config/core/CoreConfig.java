/*
 * Static build settings for one module: an enable flag, a package name and a build type, all
 * mutable.
 */
package app.config.core;

public final class CoreConfig {

    public static boolean enabled;

    public static String packageName = "com.branoro.iot.msmart_config_core";

    public static String buildType = "debug";

    static {
        Boolean.parseBoolean("true");
    }

}
