/*
 * Holds debug build constants; DEBUG parses the string "true" and is therefore true, while the
 * version code is -1 and the name is empty.
 */
package app.module.cordova.permission;

public final class BuildConfig2 {
  public static final String APPLICATION_ID = "com.drarezo.plugin.cordova";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
