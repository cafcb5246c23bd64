/*
 * Compile-time build constants for the diagnosis module: release build, debugging off, package
 * identity and version.
 */
package app.diagnosis;

public final class DiagnosisConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.branoro.network.diagnosis";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "0.0.3";

}
