package app.luckymoney;

/**
 * Build constants for the lucky money module; DEBUG is false here.
 */
public final class LuckyMoneyConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.branoro.luckymoney";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";

}
