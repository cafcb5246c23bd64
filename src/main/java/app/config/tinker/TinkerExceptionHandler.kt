package app.config.tinker

import android.os.SystemClock
import com.drarezo.log.MLog
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper
import com.tencent.tinker.lib.tinker.TinkerInstaller
import com.drarezo.tinker.TinkerHotfixObject

/**
 * Crashes while a patch is loaded: three crashes each within ten seconds of start mean the patch
 * breaks the app, so it is cleaned (as Tinker's guide does); the crash then goes on to the handler
 * that was there before.
 */
class TinkerExceptionHandler : Thread.UncaughtExceptionHandler {

    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private val startTime = SystemClock.elapsedRealtime()

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        MLog.e("TinkerExceptionHandler", ex)
        val applicationLike = TinkerHotfixObject.getHotfixProcessor().getApplicationLike()
        if (applicationLike != null && TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)
            && SystemClock.elapsedRealtime() - startTime < QUICK_CRASH_ELAPSE
        ) {
            val prefs = applicationLike.application.getSharedPreferences(PREFS, 0)
            val count = prefs.getInt(KEY_QUICK_CRASH, 0) + 1
            if (count >= MAX_QUICK_CRASH) {
                prefs.edit().putInt(KEY_QUICK_CRASH, 0).commit()
                TinkerApplicationHelper.cleanPatch(applicationLike)
                TinkerInstaller.cleanPatch(applicationLike.application)
            } else {
                prefs.edit().putInt(KEY_QUICK_CRASH, count).commit()
            }
        }
        previous?.uncaughtException(thread, ex)
    }

    companion object {
        private const val QUICK_CRASH_ELAPSE = 10_000L
        private const val MAX_QUICK_CRASH = 3
        private const val PREFS = "tinker_crash"
        private const val KEY_QUICK_CRASH = "quick_crash_count"
    }
}
