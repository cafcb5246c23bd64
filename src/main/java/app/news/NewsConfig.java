/*
 * Compile-time build constants for the news module: release build, debugging off, package identity
 * and version.
 */
package app.news;

public final class NewsConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.branoro.news";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";

}
