/*
 * Skips orientation requests on Android 8.0 when the app targets a later SDK and the activity is
 * translucent or floating. Both onCreate overloads call API26Compat.fixOrientation before
 * super.onCreate. setRequestedOrientation only logs instead of forwarding while
 * skipRequestedOrientation holds, and subclasses may override that check.
 */
package com.drarezo.base

import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle

import androidx.appcompat.app.AppCompatActivity

import com.drarezo.log.MLog
import com.drarezo.util.API26Compat
import com.branoro.utils.AppUtils

/**
 * Android 8.0 上透明或浮动 Activity 设置屏幕方向时崩溃的兼容处理
 */
open class API26CompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        if (skipRequestedOrientation()) {
            API26Compat.fixOrientation(this)
        }
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (skipRequestedOrientation()) {
            API26Compat.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * When skipped, the requested value is dropped, so callers get no orientation change on such
     * devices.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (skipRequestedOrientation()) {
            MLog.i("api 26 target 27 时全屏横竖屏切换 crash")
        } else {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    /**
     * 是否跳过 setRequestedOrientation
     */
    open
    fun skipRequestedOrientation(): Boolean {
        // All three conditions must hold. For example, SDK 26 with target 28 and a translucent
        // theme gives true, while SDK 27 gives false whatever the target.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.getTargetVersion(this) > Build.VERSION_CODES.O && API26Compat.isTranslucentOrFloating(this)
    }
}
