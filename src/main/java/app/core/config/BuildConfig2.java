/*
 * Holds fixed constants for a release build: debugging off, no flavor, version code 2 and a
 * snapshot version name.
 */
package app.core.config;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarezo.datatrace";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.0.2-SNAPSHOT";
}
