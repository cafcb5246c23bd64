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

  /** The lucky money service, under the app's server. */
  public static String getBaseUrl() {
    return com.branoro.common.sdk.util.URL.serverUrl("luckymoney/", "");
  }

  /** The app key the requests are signed with: the app's base app key. */
  public static String getAppKey() {
    return com.branoro.commonui.CommonApplication.getApp().getBaseAppKey();
  }

  /** The new payment flow's token from the build config; empty when the build has none, so the wallet's own payment is used. */
  public static String getNewPayToken() {
    return com.branoro.utils.BuildConfigHelper.string("LM_NEW_PAY_TOKEN", "");
  }

}
