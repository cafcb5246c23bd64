/*
 * Holds fixed build metadata constants: package name, build type, version code and name, a channel
 * string and a debug flag.
 */
package app.safe;

public final class SafeConfig {
	public static final String packageName = "com.example.safe";
	public static final String buildType = "release";

	public static final int versionCode = 1000;
	public static final String versionName = "1.0.0";

	public static final String channel = "";

	public static final boolean debugEnabled = false;
}
