/*
 * Compile-time constants describing this module's build: a release, non-debug build with version
 * code 2 and version name 0.0.2.
 */
package app.filedownloader;

public final class BuildInfo {
    public static final boolean  isDebug     = false;
    public static final String   packageName = "com.drarezo.filedownloader";
    public static final String   buildType   = "release";
    public static final String   flavor      = "";
    public static final int      versionCode = 2;
    public static final String   versionName = "0.0.2";
}
