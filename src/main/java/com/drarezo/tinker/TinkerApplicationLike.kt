package com.drarezo.tinker

import android.app.Application
import android.content.Intent
import com.tencent.tinker.entry.DefaultApplicationLike

/**
 * The application as Tinker's loader sees it, when the app is started through Tinker's
 * TinkerApplication wrapper; with the plain ConnectApplication there is none and patching stays off.
 */
class TinkerApplicationLike(
    application: Application, tinkerFlags: Int, tinkerLoadVerifyFlag: Boolean,
    applicationStartElapsedTime: Long, applicationStartMillisTime: Long, tinkerResultIntent: Intent
) : DefaultApplicationLike(
    application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
    applicationStartMillisTime, tinkerResultIntent
) {
    init {
        instance = this
    }

    companion object {
        @Volatile
        private var instance: TinkerApplicationLike? = null

        @JvmStatic
        fun getTinkerPatchApplicationLike(): TinkerApplicationLike? = instance
    }
}
