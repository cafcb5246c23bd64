/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.branoro.connect;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.branoro.connect";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from build type: debug
  public static final boolean F_SHORTCUT = true;
  // Fields from product flavor
  public static final String APP_KEY = "connect-android";
  // no vendor accounts are configured in this build
  public static final String APP_HTTP_DNS_ACCOUNT_ID = "";
  public static final String PUSH_XIAOMI_APPID = "";
  public static final String PUSH_XIAOMI_APPKEY = "";
}
