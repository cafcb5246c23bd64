/*
 * Holds mutable static build settings: package name, build type and debug flag.
 */
package app.config2;

public final class AppConfig {
	public static String packageName = "com.example.ble_core";
	public static String buildType = "debug";
	public static boolean debugEnabled;

	static {
		Boolean.parseBoolean("true");
	}
}
