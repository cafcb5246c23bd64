/*
 * Receives the outcome of a Tinker patch run as the result service registered in
 * TinkerHotfixProcessor.init. It stops Tinker's patch service process and posts the outcome to the
 * HotfixListener on the main thread. On success it deletes the raw patch file. When
 * checkIfNeedKill returns true, it kills its own process: at once if patching is enabled and the
 * app is not visible, otherwise when the screen next turns off.
 */
package com.drarezo.tinker

import com.drarezo.log.MLog
import com.drarezo.util.MainThreadUtils
import com.tencent.tinker.lib.service.DefaultTinkerResultService
import com.tencent.tinker.lib.service.PatchResult
import com.tencent.tinker.lib.util.TinkerServiceInternals

import android.app.ActivityManager
import java.io.File

class TinkerResultService : DefaultTinkerResultService() {
    override fun onPatchResult(result: PatchResult?) {
        // A null result is only logged, and no listener hears about it.
        if (result == null) {
            MLog.e(TAG, "TinkerResultService received null result!!!!")
            return
        }
        MLog.i(TAG, "TinkerResultService receive result: %s", result.toString())

        // kill tinker 的多进程服务
        TinkerServiceInternals.killTinkerPatchServiceProcess(applicationContext)

        MLog.i(TAG, if (result.isSuccess) "patch success, please restart process" else "patch fail, please check reason")

        // 在主线程通知监听
        MainThreadUtils.post(PatchResultNotifier(result))

        if (result.isSuccess) {
            // 删除补丁包
            deleteRawPatchFile(File(result.rawPatchFilePath))

            // When this is false, only a log line is written and the process keeps running.
            if (checkIfNeedKill(result)) {
                // The process is restarted at once only when patching is enabled and the app is in
                // the background.
                if (TinkerHotfixObject.getHotfixProcessor().isPatchEnabled() && isAppInBackground()) {
                    MLog.i(TAG, "it is in background, just restart process")
                    restartProcess()
                } else {
                    MLog.i(TAG, "tinker wait screen to restart process")
                    Utils.ScreenState(applicationContext, object : Utils.ScreenState.Callback {
                        override fun onScreenOff() {
                            restartProcess()
                        }
                    })
                }
            } else {
                MLog.i(TAG, "I have already install the newly patch version!")
            }
        }
    }

    private fun isAppInBackground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        // Importance values grow as a process becomes less important, so any value above
        // IMPORTANCE_VISIBLE, such as a cached or service process, counts as background.
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    private fun restartProcess() {
        MLog.i(TAG, "app is background now, i can kill quietly")
        // This only ends the current process; nothing in this class starts it again.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    companion object {
        private const val TAG = "TinkerResultService"
    }

    class PatchResultNotifier(private val result: PatchResult) : Runnable {
        override fun run() {
            // The listener is looked up when this runs on the main thread, not when the result
            // arrives. If none is set, the result is dropped.
            val listener = TinkerHotfixObject.getHotfixProcessor().getListener() ?: return
            if (result.isSuccess) {
                listener.onPatchSuccess(result.toString())
            } else {
                listener.onPatchFailure(result.toString())
            }
        }
    }
}
