/*
 * Uses reflection on Android framework internals for two Activity helpers on API 26. One resets an
 * Activity's requested screen orientation to unspecified. The other reads whether its window theme
 * is translucent or floating. Both catch any exception and return false instead of throwing.
 */
package com.drarezo.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray

import com.drarezo.log.MLog

import kotlin.jvm.JvmStatic

@TargetApi(26)
class API26Compat {
    companion object {

        /**
         * 通过反射将Activity的屏幕方向重置为未指定
         */
        @JvmStatic
        fun fixOrientation(activity: Activity): Boolean {
            try {
                // Reads the private mActivityInfo field declared on Activity. field.get returns
                // that object itself, so setting screenOrientation below changes the Activity's
                // own ActivityInfo.
                val field = Activity::class.java.getDeclaredField("mActivityInfo")
                field.isAccessible = true
                val o = field.get(activity) as ActivityInfo
                o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                field.isAccessible = false
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * 获取Activity是否半透明
         */
        @JvmStatic
        fun isTranslucentOrFloating(activity: Activity): Boolean {
            var isTranslucentOrFloating = false
            try {
                // Gets the internal Window styleable attribute ids, so obtainStyledAttributes
                // returns the theme values that the hidden ActivityInfo.isTranslucentOrFloating
                // method reads. invoke passes null as the receiver because that method is static.
                val ids = Class.forName("com.android.internal.R\$styleable").getField("Window").get(null) as IntArray
                val array = activity.obtainStyledAttributes(ids)
                val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
                m.isAccessible = true
                isTranslucentOrFloating = m.invoke(null, array) as Boolean
                m.isAccessible = false
            } catch (e: Exception) {
                MLog.e(e)
            }

            return isTranslucentOrFloating
        }
    }
}
