/*
 * An RxJava Action that finishes the given activity one second after it runs, by posting the
 * finish to the main looper.
 */
package com.drarezo.share

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.reactivex.functions.Action

/**
 * Description:适用于收藏等操作页面关闭
 */
class FinishActivityAction(private val activity: FragmentActivity) :Action {
    override fun run() {
        Handler(Looper.getMainLooper()).postDelayed({ activity.finish() }, 1000)
    }
}
