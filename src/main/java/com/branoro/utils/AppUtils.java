package com.branoro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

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
    return isAppInstalled(context,"com.tencent.mm");
  }

  public static boolean isQQInstalled(Context context) {
    return isAppInstalled(context,"com.tencent.mobileqq");
  }

  public static boolean isQZoneInstalled(Context context) {
    return isAppInstalled(context,"com.qzone");
  }

  /** This app's version name, or "" when the package cannot be read. */
  public static String getVersionName(Context context) {
    try {
      String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      return name == null ? "" : name;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
