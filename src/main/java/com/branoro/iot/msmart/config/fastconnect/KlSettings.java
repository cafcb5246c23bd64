package com.branoro.iot.msmart.config.fastconnect;

/**
 * These fields are static and mutable, so every caller in the process shares one setting.
 */
public final class KlSettings {
  public static boolean enabled;
  public static String packageName = "com.branoro.iot.msmart.config.kl";
  public static String mode = "debug";

  static {
    // The parsed value is not stored.
    Boolean.parseBoolean("true");
  }
}
