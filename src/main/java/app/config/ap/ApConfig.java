/*
 * Static build settings for one module: an enable flag, a package name and a build type.
 */
package app.config.ap;

public final class ApConfig {

    public static boolean enabled;

    public static String packageName = "com.branoro.iot.msmart_config_ap";

    public static String buildType = "debug";

    static {
        Boolean.parseBoolean("true");
    }

}
