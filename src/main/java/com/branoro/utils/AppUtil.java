/*
 * Shared helpers for background work, dialing, permission checks and process detection. Three
 * lazily created thread pools (app, session, chat) back the RxJava schedulers that appPool,
 * sessionPool and chatPool return. Closing the chat pool clears its field, so the next request
 * builds a new pool. The permission checks feed both hasPermission and the summary text built by
 * getPermissionsAskMsg. getProcess classifies the current process by comparing its name, read from
 * /proc, with the package name.
 */
package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.drarezo.im.api.utils.BasicThreadFactory;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.ProcessType;
import com.branoro.wrap.R;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppUtil {

  /**
   * Each pool field stays null until its getter first runs, so callers should use the getters
   * rather than read these fields directly.
   */
  public static ExecutorService appThreadPool;
  public static ExecutorService sessionThreadPool;
  public static ExecutorService chatThreadPool;

  public static ExecutorService getAppThreadPool() {
    if (appThreadPool == null) {
      // With a SynchronousQueue nothing waits in a queue: each task goes to an idle thread or to a
      // new one, up to Integer.MAX_VALUE threads. Threads beyond the three core threads end after
      // 60 idle seconds, and daemon threads do not keep the JVM alive.
      appThreadPool =
          new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
              new BasicThreadFactory.Builder().namingPattern("App-Thread-pool-%d").daemon(true).build());
    }
    return appThreadPool;
  }

  public static ExecutorService getSessionThreadPool() {
    if (sessionThreadPool == null) {
      sessionThreadPool =
          new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
              new BasicThreadFactory.Builder().namingPattern("Session-Thread-pool-%d").daemon(true).build());
    }
    return sessionThreadPool;
  }

  public static ExecutorService getChatThreadPool() {
    if (chatThreadPool == null) {
      chatThreadPool =
          new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
              new BasicThreadFactory.Builder().namingPattern("Chat-Thread-pool-%d").daemon(true).build());
    }
    return chatThreadPool;
  }

  /**
   * shutdown lets tasks already submitted finish but refuses new ones. Clearing the field makes
   * the next getChatThreadPool or chatPool call build a fresh pool instead of handing out the
   * stopped one.
   */
  public static void closeChatThreadPool() {
    if (chatThreadPool != null) {
      chatThreadPool.shutdown();
      chatThreadPool = null;
    }
  }

  /**
   * Each call wraps the pool in a new Scheduler. A Scheduler taken from chatPool before
   * closeChatThreadPool still points at the shut-down executor.
   */
  public static Scheduler appPool() {
    return Schedulers.from(getAppThreadPool());
  }

  public static Scheduler sessionPool() {
    return Schedulers.from(getSessionThreadPool());
  }

  public static Scheduler chatPool() {
    return Schedulers.from(getChatThreadPool());
  }

  /**
   * With a single core thread, scheduled tasks run one at a time. nameFormat is used as the thread
   * naming pattern, like the "%d" patterns of the pools above.
   */
  public static ScheduledExecutorService createScheduledThreadPoolExecutor(String nameFormat) {
    return new ScheduledThreadPoolExecutor(1,
        new BasicThreadFactory.Builder().namingPattern(nameFormat).
            daemon(true).build());
  }


  public static void doCallAction(String number, Context context) {
    // An empty or null number does nothing. ACTION_DIAL only opens the dialer with the number
    // filled in, and NEW_TASK lets a non-Activity context start it.
    if (TextUtils.isEmpty(number)) return;
    Uri uri = Uri.parse("tel:" + number);
    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }


  public static String getPermissionsAskMsg() {
    Context context = CommonApplication.getAppContext();
    String hasPermissionDesc = context.getString(R.string.mc_permissions_success);
    String noPermissionDesc = context.getString(R.string.mc_permissions_failed);
    boolean isStorageEnable = hasStoragePermission(context);
    boolean isPhoneEnable = hasReadPhonePermission(context);
    boolean isLocationEnable = hasLocationPermission(context);
    String storageDesc = isStorageEnable ? hasPermissionDesc : noPermissionDesc;
    String phoneDesc = isPhoneEnable ? hasPermissionDesc : noPermissionDesc;
    String locationDesc = isLocationEnable ? hasPermissionDesc : noPermissionDesc;

    // The "connect" string is looked up by name in the app's own package at run time, so the app
    // must define a string resource with that name. Without it, getIdentifier gives 0 and
    // getString then throws.
    int connectId = CommonApplication.getAppContext().getResources().getIdentifier("connect", "string", context.getPackageName());
    // The format gets four arguments in this order: the connect text, then the storage, phone and
    // location states, each of which is either the success text or the failed text.
    return context.getString(R.string.mc_permissions_ask, context.getString(connectId), storageDesc, phoneDesc, locationDesc);
  }

  public static boolean hasPermission(Context context) {
    return hasStoragePermission(context) && hasReadPhonePermission(context) && hasLocationPermission(context);
  }

  /**
   * 判断是否有文件读写权限
   */
  public static boolean hasStoragePermission(Context context) {
    return PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
  }

  /**
   * @see Manifest.permission#READ_PHONE_STATE
   */
  public static boolean hasReadPhonePermission(Context context) {
    // Both a non-empty device id and the READ_PHONE_STATE grant are required, and the device id is
    // checked first.
    return !TextUtils.isEmpty(DeviceInfoUtil.getDeviceId(context)) &&
        PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED;
  }

  /**
   * 判断是否有定位权限
   */
  public static boolean hasLocationPermission(Context context) {
    // Both coarse and fine location must be granted, so coarse alone counts as no location
    // permission.
    return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
        && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
  }

  public static boolean hasCameraPermission(Context context){
    return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
  }

  public static void startInstalledAppDetailsActivity(final Activity context) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setData(Uri.parse("package:" + context.getPackageName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // These flags keep the settings screen out of the back stack and out of the recent-apps list
    // once the user leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intent);
  }

  public static String getProcessName() {
    BufferedReader reader = null;
    try {
      // cmdline holds the process name padded with NUL characters, and trim strips them because
      // they sort below the space character. For example, "com.example:tools\0" becomes
      // "com.example:tools".
      reader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline")));
      String processName = reader.readLine();
      processName = processName.trim();
      reader.close();
      return processName;
    } catch (Exception e) {
      // unreadable process name
    }
    // Any read failure ends here with null, including an empty file, where readLine gives null and
    // the trim call throws.
    return null;
  }

  public static ProcessType getProcess(String processName, String packageName) {
    ProcessType processType = ProcessType.OTHER;
    if (!TextUtils.isEmpty(processName)) {
      // For package "com.example", process "com.example" is MAIN and "com.example:tools" is TOOLS.
      // "com.example:push" or a null name gives OTHER.
      if (TextUtils.equals(processName, packageName)) {
        processType = ProcessType.MAIN;
      } else if (TextUtils.equals(processName, packageName + ":tools")) {
        processType = ProcessType.TOOLS;
      }
    }
    // The same ProcessType constant comes back on every call for a given type, so setProcessName
    // overwrites the name it holds with this call's name, null included.
    processType.setProcessName(processName);
    return processType;
  }

  public static ProcessType getProcess(Context context) {
    return getProcess(getProcessName(), context.getPackageName());
  }
}
