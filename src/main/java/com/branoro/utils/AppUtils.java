/*
 * Answers queries about installed packages and the running app, and helps install an APK. The
 * package checks rely on PackageManager throwing NameNotFoundException for an absent package, and
 * the version lookups turn that exception into null or -1. getApplicationByReflect reaches the
 * current Application through ActivityThread by reflection. installApk either asks the user to let
 * this app install packages or starts the system installer.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

  /**
   * uri holds a package name. installed becomes true only if getPackageInfo returns without
   * throwing, and the activities it fetches are never used.
   */
  public static boolean isAppInstalled(Context context, String uri) {
    PackageManager pm = context.getPackageManager();
    boolean installed = false;
    try {
      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  public static boolean isWeChatInstalled(Context context) {
    // Each of these three checks passes a fixed package name to isAppInstalled.
    return isAppInstalled(context,"com.tencent.mm");
  }

  public static boolean isQQInstalled(Context context) {
    return isAppInstalled(context,"com.tencent.mobileqq");
  }

  public static boolean isQZoneInstalled(Context context) {
    return isAppInstalled(context,"com.qzone");
  }

  // ---- app info

  /** True when the installed APK is debuggable. */
  public static boolean isApkDebugable(Context context) {
    try {
      // The flags word is masked with FLAG_DEBUGGABLE, and any exception gives false.
      return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      return false;
    }
  }

  public static String getAppName(Context context) {
    android.content.pm.ApplicationInfo info = context.getApplicationInfo();
    return String.valueOf(context.getPackageManager().getApplicationLabel(info));
  }

  public static String getVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // null tells the caller that its own package could not be found, and getVersionCode uses -1
      // for the same case.
      return null;
    }
  }

  public static int getVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }

  public static int getTargetVersion(Context context) {
    return context.getApplicationInfo().targetSdkVersion;
  }

  /** The running Application, found through ActivityThread. */
  public static android.app.Application getApplicationByReflect() {
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      // currentActivityThread is static, hence invoke with null. Its result is then the receiver
      // for getApplication.
      Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
      Object app = activityThread.getMethod("getApplication").invoke(thread);
      if (app == null) {
        // The catch below also catches this NullPointerException, so callers only ever see
        // IllegalStateException, both for a null Application and for any reflection failure.
        throw new NullPointerException("u should init first");
      }
      return (android.app.Application) app;
    } catch (Exception e) {
      throw new IllegalStateException("u should init first", e);
    }
  }

  /**
   * Opens the system installer for the APK; where the app may not install packages yet, asks
   * first (message, settings button, cancel button) and opens the setting.
   */
  public static void installApk(final android.app.Activity activity, String path, String message, String settingText, String cancelText) {
    // From API 26 the user must let the app request installs. Without that, the dialog's settings
    // button opens this app's unknown-sources setting and the method returns without installing,
    // so the caller must call it again once the user has allowed it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
        && !activity.getPackageManager().canRequestPackageInstalls()) {
      new android.app.AlertDialog.Builder(activity)
          .setMessage(message)
          .setPositiveButton(settingText, (dialog, which) -> activity.startActivity(
              new android.content.Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                  android.net.Uri.parse("package:" + activity.getPackageName()))))
          .setNegativeButton(cancelText, null)
          .show();
      return;
    }
    android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
    intent.setDataAndType(com.drarezo.util.FileProvider7.getUriForFile(activity, new java.io.File(path)),
        "application/vnd.android.package-archive");
    // The read grant lets the installer open the content Uri, and NEW_TASK starts it as its own
    // task.
    intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }
}
