/*
 * Fixed build metadata for the com.baoyz.widget library; DEBUG is computed by parseBoolean at
 * class load and comes out false.
 */
package app.ui.refresh;

public final class BuildInfo {

    public static final String LIBRARY_PACKAGE_NAME = "com.baoyz.widget";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";

}
