/*
 * Build identity constants for the sticker module: package, build type and version.
 */
package app.sticker;

@SuppressWarnings("ALL")
public final class StickerConfig {
  public static final String PACKAGE_NAME = "com.drarezo.sticker";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 5;

  public static final String VERSION_NAME = "0.0.5-SNAPSHOT";

  /**
   * Computed by parseBoolean, so unlike the other fields it is not a compile-time constant and is
   * not inlined into callers.
   */
  public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("true");
}
