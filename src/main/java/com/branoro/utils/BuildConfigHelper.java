/*
 * Reads build-time settings by name from the app's generated BuildConfig class through reflection.
 * The three readers upper-case the key, fetch the public static field and fall back to a default
 * on any failure. The named accessors below wrap them with fixed field names and defaults. The
 * service URLs pass the build value and a path prefix to URL.serverUrl.
 */
package com.branoro.utils;

import androidx.annotation.NonNull;

import javax.annotation.Nullable;

public class BuildConfigHelper {
  public static final String PACKAGE_NAME = "com.branoro.connect";


  /**
   * Returns null when the field is missing or cannot be read.
   */
  public static String string(@NonNull String key) {
    return string(key, null);
  }

  public static Integer intV(@NonNull String key) {
    return intV(key, null);
  }

  /**
   * The key is upper-cased, so "f_translate" finds F_TRANSLATE. A missing class or field, a
   * non-Boolean value, or a null value that fails unboxing prints the stack trace and gives
   * _default.
   */
  public static boolean booleanV(@NonNull String key, boolean _default) {
    try {
      Class<?> cls = Class.forName("com.branoro.connect.BuildConfig");
      return (Boolean) cls.getField(key.toUpperCase()).get(null);
    } catch (Exception e) {
      e.printStackTrace();
      return _default;
    }
  }

  public static Integer intV(@NonNull String key, @Nullable Integer _default) {
    try {
      Class<?> cls = Class.forName("com.branoro.connect.BuildConfig");
      // A field holding null comes back as null, not as _default, because casting null does not
      // throw. Only a missing field or a non-Integer value falls back.
      return (Integer) cls.getField(key.toUpperCase()).get(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return _default;
  }

  public static String string(@NonNull String key, @Nullable String _default) {
    try {
      Class<?> cls = Class.forName("com.branoro.connect.BuildConfig");
      // toString accepts any field type, so an int field holding 30 reads as "30". A null field
      // value throws inside the try and gives _default.
      return cls.getField(key.toUpperCase()).get(null).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return _default;
  }

  // Build-time settings the app reads by name (BuildConfig field = the name in upper snake case).

  /** The app's key on the platform. */
  public static String appKey() {
    return string("APP_KEY", "");
  }

  /** Base URL of the platform's REST services; the connect.server setting wins when it is set. */
  public static String baseHost() {
    // Passes an empty path prefix and the build's BASE_HOST value to URL.serverUrl.
    return com.branoro.common.sdk.util.URL.serverUrl("", string("BASE_HOST", ""));
  }

  public static String mamApi() {
    // Follows the same pattern as baseHost, each service with its own path prefix ("mam/", "mas/",
    // "push/", "translate/") and its own build field.
    return com.branoro.common.sdk.util.URL.serverUrl("mam/", string("MAM_API", ""));
  }

  public static String masApi() {
    return com.branoro.common.sdk.util.URL.serverUrl("mas/", string("MAS_API", ""));
  }

  public static String pushApi() {
    return com.branoro.common.sdk.util.URL.serverUrl("push/", string("PUSH_API", ""));
  }

  public static String translateApi() {
    return com.branoro.common.sdk.util.URL.serverUrl("translate/", string("TRANSLATE_API", ""));
  }

  public static String weixinAppId() {
    return string("WEIXIN_APP_ID", "");
  }

  public static String weixinAppSecret() {
    return string("WEIXIN_APP_SECRET", "");
  }

  public static String qqAppSecret() {
    return string("QQ_APP_SECRET", "");
  }

  /** Identifier of the web module opened as the default page. */
  public static String getDefaultsIdentifier() {
    return string("DEFAULTS_IDENTIFIER", "");
  }

  /** The text that joins the two ids of a one-to-one chat's sid (the IM's own delimiter). */
  public static String sidDelimiter() {
    // "{&}" is used when the build defines no SID_DELIMITER or it cannot be read.
    return string("SID_DELIMITER", "{&}");
  }

  /** Longest group name made from members' names. */
  public static int groupNameLength() {
    // Falls back to 30 when GROUP_NAME_LENGTH is missing or cannot be read.
    return intV("GROUP_NAME_LENGTH", 30);
  }

  // Feature switches (BuildConfig F_*), off unless the build turns them on.
  public static boolean fAppBrand() { return booleanV("F_APP_BRAND", false); }
  /**
   * Every call repeats the reflective lookup, since nothing is cached, and a missing field gives
   * false.
   */
  public static boolean fAudioProgress() { return booleanV("F_AUDIO_PROGRESS", false); }
  public static boolean fCallerInfo() { return booleanV("F_CALLER_INFO", false); }
  public static boolean fCoco() { return booleanV("F_COCO", false); }
  public static boolean fDefaultHideAppBanner() { return booleanV("F_DEFAULT_HIDE_APP_BANNER", false); }
  public static boolean fDisableCocoGroup() { return booleanV("F_DISABLE_COCO_GROUP", false); }
  public static boolean fDisableForwardVoice() { return booleanV("F_DISABLE_FORWARD_VOICE", false); }
  public static boolean fEditImage() { return booleanV("F_EDIT_IMAGE", false); }
  public static boolean fGetEmpNew() { return booleanV("F_GET_EMP_NEW", false); }
  public static boolean fGetWidgetsWithCardInfo() { return booleanV("F_GET_WIDGETS_WITH_CARD_INFO", false); }
  public static boolean fH5QuickEnter() { return booleanV("F_H5_QUICK_ENTER", false); }
  public static boolean fIdmToken() { return booleanV("F_IDM_TOKEN", false); }
  public static boolean fMailCount() { return booleanV("F_MAIL_COUNT", false); }
  public static boolean fManagerRecall() { return booleanV("F_MANAGER_RECALL", false); }
  public static boolean fShortCut() { return booleanV("F_SHORT_CUT", false); }
  public static boolean fShowMergeLanguageName() { return booleanV("F_SHOW_MERGE_LANGUAGE_NAME", false); }
  public static boolean fShowNonTrace() { return booleanV("F_SHOW_NON_TRACE", false); }
  public static boolean fTranslate() { return booleanV("F_TRANSLATE", false); }
}
