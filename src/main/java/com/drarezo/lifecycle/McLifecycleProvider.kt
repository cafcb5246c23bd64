/*
 * Turns lifecycle events received through ContentProvider.call into app-level callbacks on the
 * application object when it implements McAppCallbacks. A create event fires onAppStartup once per
 * provider instance. Start and stop events move a count of started activities, and each crossing
 * of zero fires onAppForeground or onAppBackground with an elapsed time. The same entry point also
 * stores and returns a shared Bundle and answers whether the app is in the background. Insert,
 * query, update and delete all throw.
 */
package com.drarezo.lifecycle

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.drarezo.log.MLog

/**
 * 统计Activity的启动与停止次数，回调应用的启动、前台与后台事件
 */
internal class McLifecycleProvider : ContentProvider() {

  companion object {

    const val METHOD_RESTORE = "restore"
    const val METHOD_SAVE = "save"

    const val METHOD_IS_APP_BACKGROUND = "isAppBackground"

    /**CONTENT PROVIDER 调用*/
    const val METHOD_ACTIVITY_CREATE = "create"
    const val METHOD_ACTIVITY_START = "start"
    const val METHOD_ACTIVITY_STOP = "stop"
  }

  /**
   * Set on the first create call so onAppStartup runs only once for this provider instance.
   */
  private var flag: Boolean = false //冷启动
  /**
   * Starts minus stops seen so far; zero means no activity is started.
   */
  private var numStarted = 0
  private var mUri: Uri? = null
  /**
   * Shared by save, restore and isAppBackground, so data saved earlier is what the other two
   * return.
   */
  private var mBundle: Bundle = Bundle()

  /**
   * Zero means the event has not happened yet, and the matching elapsed time is then reported as
   * 0.
   */
  private var appResumedTimestamp = 0L
  private var appBackgroundTimestamp = 0L

  /**
   * Reads the authority this provider is registered under; any exception is logged and yields
   * null.
   */
  private fun queryAuthority(context: Context): String? {
    try {
      val cn = ComponentName(context, McLifecycleProvider::class.java.name)
      return context.packageManager?.getProviderInfo(cn, 0)?.authority
    } catch (e: Exception) {
      MLog.e(e)
    }
    return null
  }

  /**
   * Returns false when there is no context or the authority lookup fails.
   */
  override fun onCreate(): Boolean {
    context?.let {
      queryAuthority(it)?.let { s ->
        if (mUri == null) {
          val builder = StringBuilder("content://")
          mUri = Uri.parse(builder.append(s).toString())
        }
        return true
      }
    }
    return false
  }

  /**
   * Every method is handled only when the application context implements McAppCallbacks; otherwise
   * the result is null.
   */
  override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
    context?.let { ctx ->
      if (ctx.applicationContext is McAppCallbacks) {
        //activity调用
        when (method) {
          METHOD_ACTIVITY_CREATE -> {
            if (!flag) {
              flag = true
              (ctx.applicationContext as McAppCallbacks).onAppStartup()
            }
          }
          METHOD_ACTIVITY_START -> {
            if (numStarted == 0) {
              appResumedTimestamp = System.currentTimeMillis()
              (ctx.applicationContext as McAppCallbacks).onAppForeground(arg!!, if (appBackgroundTimestamp <= 0) 0 else System.currentTimeMillis() - appBackgroundTimestamp)
            }
            numStarted++
          }
          METHOD_ACTIVITY_STOP -> {
            numStarted--
            if (numStarted == 0) {
              // Example: foreground at 2000 ms and last stop at 9000 ms gives onAppBackground
              // 7000.
              appBackgroundTimestamp = System.currentTimeMillis()
              (ctx.applicationContext as McAppCallbacks).onAppBackground(if (appResumedTimestamp <= 0) 0 else System.currentTimeMillis() - appResumedTimestamp)
            }
          }
          /* 取回保存的数据 */
          METHOD_RESTORE -> return mBundle
          /* 保存数据 */
          METHOD_SAVE -> {
            // Merges into the stored Bundle, so an existing key is overwritten by the new value.
            extras?.let { mBundle.putAll(it) }
          }
          /* 后台检测 */
          METHOD_IS_APP_BACKGROUND -> {
            // Callers treat a non-null result as background and null as foreground.
            return if (numStarted == 0) mBundle else null
          }

          else -> {
          }
        }
      }
    }
    return null
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    throw UnsupportedOperationException("Not implement in McLifecycle")
  }

  override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
    throw UnsupportedOperationException("Not implement in McLifecycle")
  }

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
    throw UnsupportedOperationException("Not implement in McLifecycle")
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    throw UnsupportedOperationException("Not implement in McLifecycle")
  }

  override fun getType(uri: Uri): String? {
    return null
  }
}
