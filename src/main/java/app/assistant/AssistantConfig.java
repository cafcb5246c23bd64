/*
 * Holds fixed build metadata constants: package name, build type, version code and name, and a
 * debug flag.
 */
package app.assistant;

public final class AssistantConfig {
	public static final String packageName = "com.example.assistant";
	public static final String buildType = "release";

	public static final int versionCode = 1000;
	public static final String versionName = "1.0.0";

	public static final boolean debugEnabled = false;
}
