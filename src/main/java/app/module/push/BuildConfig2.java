/*
 * Holds debug build constants: DEBUG is true, the version code is -1 and the version name is
 * empty.
 */
package app.module.push;

public final class BuildConfig2 {
  public static final String APPLICATION_ID = "com.drarezo.push";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
