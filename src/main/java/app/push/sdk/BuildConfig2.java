/*
 * Holds compile-time build constants for the library: release build type, debugging off, an empty
 * flavor, and its package identifier and version values.
 */
package app.push.sdk;

public final class BuildConfig2 {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.heytap.mcssdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 3502;
    public static final String VERSION_NAME = "3.5.2";
    @Deprecated public static final String APPLICATION_ID = "com.heytap.mcssdk";
}
