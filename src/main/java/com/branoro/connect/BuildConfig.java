/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.branoro.connect;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.branoro.connect";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "5.4.0.250410001";
  // Field from build type: debug
  public static final boolean F_SHORTCUT = true;
  // Fields from product flavor
  public static final String APP_KEY = "connect-android";
  // the monitoring agent's key and secret on its collector, which checks the requests signed with it
  public static final String APM_APP_KEY = "connect-android";
  public static final String APM_SECRET = "connect-apm-secret";
  public static final int APP_IMAGE_MAX_PIXEL = 50000000;
  public static final int APP_IMAGE_MAX_SIZE = 10;
  public static final boolean APP_NO_COPY_RIGHT = false;
  public static final int APP_TRACKING_INTERVAL = 600000;
  public static final String COCO_IDENTIFIER = "com.branoro.coco";
  public static final String DEFAULTS_IDENTIFIER = "";
  public static final int GROUP_NAME_LENGTH = 30;
  public static final String SID_DELIMITER = "{&}";
  // no vendor accounts are configured in this build
  public static final String APP_HTTP_DNS_ACCOUNT_ID = "";
  public static final String PUSH_XIAOMI_APPID = "";
  public static final String PUSH_XIAOMI_APPKEY = "";
  public static final String GAODE_KEY_WEB = "";
  public static final String LM_NEW_PAY_TOKEN = "";
  public static final String QQ_APP_SECRET = "";
  public static final String WEIXIN_APP_ID = "";
  public static final String WEIXIN_APP_SECRET = "";
  // servers: the connect.server setting names them
  public static final String BASE_HOST = "";
  public static final String MAM_API = "";
  public static final String MAS_API = "";
  public static final String MAS_SCAN_LOGIN_URL = "";
  public static final String MC_MDM_API = "";
  public static final String MC_TRACKING_URL = "";
  public static final String PUSH_API = "";
  public static final String SN_HOST = "";
  public static final String TRANSLATE_API = "";
  // feature switches
  public static final boolean F_APP_BRAND = true;
  public static final boolean F_AUDIO_PROGRESS = true;
  public static final boolean F_CALLER_INFO = true;
  public static final boolean F_COCO = true;
  public static final boolean F_DEFAULT_HIDE_APP_BANNER = false;
  public static final boolean F_DISABLE_COCO_GROUP = false;
  public static final boolean F_DISABLE_FORWARD_VOICE = false;
  public static final boolean F_EDIT_IMAGE = true;
  public static final boolean F_GET_EMP_NEW = true;
  public static final boolean F_GET_WIDGETS_WITH_CARD_INFO = true;
  public static final boolean F_H5_QUICK_ENTER = true;
  public static final boolean F_IDM_TOKEN = false;
  public static final boolean F_MAIL_COUNT = false;
  public static final boolean F_MANAGER_RECALL = true;
  public static final boolean F_SHORT_CUT = true;
  public static final boolean F_SHOW_MERGE_LANGUAGE_NAME = true;
  public static final boolean F_SHOW_NON_TRACE = true;
  public static final boolean F_TRANSLATE = true;
  public static final boolean F_USER_OLIVE = true;
}
