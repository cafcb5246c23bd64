/*
 * Extends Tinker's default load reporter. Each load event is handled by the parent first and then
 * passed to TinkerStatsReporter with fewer arguments. Only a load result equal to ERROR_LOAD_OK
 * reports its cost as a success. Every load result, whatever its code, also queues a one-shot idle
 * task that asks UpgradePatchRetry whether a patch retry applies, and records the retry when it
 * does.
 */
package com.drarezo.tinker

import android.content.Context
import android.os.Looper
import android.os.MessageQueue

import com.tencent.tinker.lib.reporter.DefaultLoadReporter
import com.tencent.tinker.lib.util.UpgradePatchRetry
import com.tencent.tinker.loader.shareutil.ShareConstants

import app.config.tinker.TinkerStatsReporter

import java.io.File

class TinkerLoadReporter(context: Context?) : DefaultLoadReporter(context) {
    override fun onLoadResult(patchDirectory: File?, loadCode: Int, cost: Long) {
        super.onLoadResult(patchDirectory, loadCode, cost)
        if (loadCode == ShareConstants.ERROR_LOAD_OK) {
            TinkerStatsReporter.onLoadSuccess(cost)
        }
        // The retry check waits for the first idle moment of the calling thread's message queue
        // instead of running inline. Looper.myQueue needs a Looper on the calling thread.
        Looper.myQueue()
            .addIdleHandler(MessageQueue.IdleHandler {
                if (UpgradePatchRetry.getInstance(context).onPatchRetryLoad()) {
                    TinkerStatsReporter.onPatchRetryLoad()
                }
                // Returning false removes the idle handler after one run, so the retry check
                // happens once for each load result.
                false
            })
    }

    override fun onLoadException(e: Throwable?, errorCode: Int) {
        super.onLoadException(e, errorCode)
        // Both the throwable and the code are passed on here, while most other hooks send only a
        // code or a file type.
        TinkerStatsReporter.onLoadException(e, errorCode)
    }

    override fun onLoadFileMd5Mismatch(file: File?, fileType: Int) {
        super.onLoadFileMd5Mismatch(file, fileType)
        TinkerStatsReporter.onLoadFileMd5Mismatch(fileType)
    }

    override fun onLoadFileNotFound(file: File?, fileType: Int, isDirectory: Boolean) {
        super.onLoadFileNotFound(file, fileType, isDirectory)
        TinkerStatsReporter.onLoadFileNotFound(fileType)
    }

    override fun onLoadInterpret(type: Int, e: Throwable?) {
        super.onLoadInterpret(type, e)
        TinkerStatsReporter.onLoadInterpret(type, e)
    }

    override fun onLoadPackageCheckFail(patchFile: File?, errorCode: Int) {
        super.onLoadPackageCheckFail(patchFile, errorCode)
        TinkerStatsReporter.onLoadPackageCheckFail(errorCode)
    }

    override fun onLoadPatchInfoCorrupted(oldVersion: String?, newVersion: String?, patchInfoFile: File?) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile)
        TinkerStatsReporter.onLoadPatchInfoCorrupted()
    }

    override fun onLoadPatchListenerReceiveFail(patchFile: File?, errorCode: Int) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode)
        TinkerStatsReporter.onLoadPatchListenerReceiveFail(errorCode)
    }
}
