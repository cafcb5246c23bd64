/*
 * Holds release build constants with debugging off, version code 1000 and version name 1.0.0.
 */
package app.module.push.ali;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarezo.push.ali";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";
}
