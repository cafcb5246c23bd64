/*
 * Compile-time build constants for a release build with debugging off, version code 1000 and
 * version name 1.0.0.
 */
package app.buildconfig;

public final class LocationBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarezo.location";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";
}
