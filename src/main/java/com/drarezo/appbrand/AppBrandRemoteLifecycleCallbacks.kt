/*
 * Translates application and activity lifecycle events into AppBrandContentProvider calls. The
 * floating button is shown or hidden on resume, and hidden on pause and when the app goes to the
 * background. When a splash or login screen opens while a process whose name ends in ":tools" is
 * running, the web tasks are torn down and the shared task state is reset. At startup it clears
 * the recent-task bundle and registers a login listener that stores the employee id in
 * multi-process MMKV.
 */
package com.drarezo.appbrand

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.lifecycle.AppLifecycleCallbacks
import app.display.ActivityTracker
import shortcut.AccountHelper
import com.drarezo.base.BaseApplication
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.callback.MucAuthListener
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.start.activity.LoginActivity
import com.drarezo.start.activity.SplashActivity
import com.drarezo.util.MMKVExtension
import com.tencent.mmkv.MMKV

class AppBrandRemoteLifecycleCallbacks(context: BaseApplication) : Application.ActivityLifecycleCallbacks, AppLifecycleCallbacks {
    val application: BaseApplication

    init {
        this.application = context
        // Registration happens in init, so constructing a second instance would deliver every
        // event twice.
        context.registerActivityLifecycleCallbacks(this)
        application.registerMcAppCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if ((activity is SplashActivity) or (activity is LoginActivity)) {
            val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val halfAlive = activityManager.runningAppProcesses != null && activityManager.runningAppProcesses.size > 0
            // The exit call is sent only when some running process name ends with ":tools".
            if (halfAlive && activityManager.runningAppProcesses.any { (it.processName.endsWith(":tools")) }) {
                // close the web activities when splash or login starts
                AppBrandContentProvider.callProvider(activity, AppBrandContentProvider.METHOD_EXIT_TASK, null, null)
                // Multi-process mode lets other processes read the reset values: taskState 0 and
                // an empty recentTaskName.
                val mmkv = MMKVExtension.mmkvWithIDcrypt("AppBrandUI", MMKV.MULTI_PROCESS_MODE)
                mmkv.putInt("taskState", 0)
                mmkv.putString("recentTaskName", "")
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {
        // The button is hidden only when the paused activity is no longer the top activity.
        if (ActivityTracker.getTopActivity() != activity) {
            AppBrandContentProvider.callProvider(activity, AppBrandContentProvider.METHOD_HIDE_FLOAT_WINDOW, null, null)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // Infix and binds tighter than !=, so this is (flags and FLAG_FULLSCREEN) != 0. A
        // fullscreen window, a fullscreen system-UI flag or the extra forceHide=true hides the
        // button; otherwise an enabled lock hides it.
        val noStatusMask = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
        val noNavigationBarMask = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
        val hiddenFloatWindow = noStatusMask || noNavigationBarMask || activity.intent.getBooleanExtra("forceHide", false)
        val action = if (hiddenFloatWindow) {
            AppBrandContentProvider.METHOD_HIDE_FLOAT_WINDOW
        } else {
            val lockManager = AccountHelper.getInstance(activity)
            if (lockManager.isLockEnabled()) AppBrandContentProvider.METHOD_HIDE_FLOAT_WINDOW
            else AppBrandContentProvider.METHOD_SHOW_FLOAT_WINDOW
        }
        AppBrandContentProvider.callProvider(activity, action, null, null)
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onAppBackground(activeInterval: Long) {
        AppBrandContentProvider.callProvider(application, AppBrandContentProvider.METHOD_HIDE_FLOAT_WINDOW, null, null)
    }

    override fun onAppForeground(activityName: String, invisibleInterval: Long) {}
    override fun onAppStartup() {
        MucSdk.regAuthCallback(object : MucAuthListener {
            override fun onLoginSuccess(loginInfo: LoginInfo?) {
                val mmkv = MMKVExtension.mmkvWithIDcrypt("AppBrandUI", MMKV.MULTI_PROCESS_MODE)
                // A missing login info or emp id stores "", which overwrites any earlier value.
                val empId = loginInfo?.userInfo?.empId ?: ""
                mmkv.putString("empId", empId)
            }

            override fun onLoginFail(error: Throwable?) {

            }

            override fun onLogout() {

            }
        }, null)
        // Passing null extras stores null as the recent-task bundle, which clears the saved recent
        // task at each startup.
        AppBrandContentProvider.callProvider(application, AppBrandContentProvider.METHOD_SAVE_RECENT_TASK, null, null)
    }
}
