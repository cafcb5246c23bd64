/*
 * Compile-time constants for a release, non-debug build, plus a -1 sentinel id and an empty
 * string.
 */
package app.bugly;

public final class BuglyConfig {
    public static final int    invalidId   = -1;
    public static final String empty       = "";
    public static final String appId       = "com.drarezo.bugly";
    public static final String buildType   = "release";
    public static final boolean isDebug = false;

}
