/*
 * Defines what a host app provides to the lifecycle code: callback registration, its application
 * context, a bundle and a default background check. isAppBackground asks ActivityManager for the
 * running app processes and reports background unless one of them has foreground importance.
 */
package app.lifecycle

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle

/**
 * 应用宿主接口
 * 宿主需要实现的功能接口
 *
 */
interface AppHost {
    /**
     * 注册应用生命周期回调
     */
    fun registerMcAppCallbacks(callbacks: AppLifecycleCallbacks)

    /**
     * 取消注册应用生命周期回调
     */
    fun unregisterMcAppCallbacks(callbacks: AppLifecycleCallbacks)

    /**
     * 获取上下文信息
     */
    val applicationContext: Context

    /**
     * 判断app是否处于后台状态
     *
     * @return true 在后台状态 false 不在后台状态
     */
    val isAppBackground: Boolean
        get() = Background.isInBackground(this)

    val bundle: Bundle?

    object Background {
        /** True when no process of the app is in the foreground. */
        @JvmStatic
        fun isInBackground(host: AppHost): Boolean {
            val am = host.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // With an empty process list the loop is skipped and the app counts as being in the
            // background; the first foreground process found ends the scan.
            if (am.runningAppProcesses.size > 0) {
                for (appProcess in am.runningAppProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return false
                    }
                }
            }
            return true
        }
    }
}
