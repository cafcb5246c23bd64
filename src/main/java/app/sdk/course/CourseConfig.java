/*
 * Fixed build constants for the course module: release build type, version 1000 and 1.0.0, debug
 * off.
 */
package app.sdk.course;

public final class CourseConfig {
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000;
  public static final String PACKAGE_NAME = "com.branoro.course";
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean DEBUG = false;
}
