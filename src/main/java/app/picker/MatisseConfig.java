package app.picker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class MatisseConfig {
  public static final String BUILD_TYPE = "debug";
  public static final String PACKAGE_NAME = "com.drarezo.matisse";

  // Fields from build type: debug
  public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("true");

  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.0.5-link-SNAPSHOT";
}
