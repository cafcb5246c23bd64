/*
 * Does the same as TinkerLoadReporter, but for the patching stage. Each override lets Tinker's
 * default patch reporter act first, then sends a shorter summary to TinkerStatsReporter. File
 * arguments are never passed on; only cost, the success flag, a throwable, a file type or an error
 * code are. Corrupted info, service start and version-check failures are reported with no details
 * at all.
 */
package com.drarezo.tinker

import android.content.Context
import android.content.Intent

import com.tencent.tinker.lib.reporter.DefaultPatchReporter
import com.tencent.tinker.loader.shareutil.SharePatchInfo

import app.config.tinker.TinkerStatsReporter

import java.io.File

class TinkerPatchReporter(context: Context?) : DefaultPatchReporter(context) {
    override fun onPatchResult(patchFile: File?, success: Boolean, cost: Long) {
        super.onPatchResult(patchFile, success, cost)
        // The argument order changes here: cost comes first, then the success flag.
        TinkerStatsReporter.onPatchResult(cost, success)
    }

    override fun onPatchException(patchFile: File?, e: Throwable?) {
        super.onPatchException(patchFile, e)
        TinkerStatsReporter.onPatchException(e)
    }

    override fun onPatchDexOptFail(patchFile: File?, dexFiles: MutableList<File>?, t: Throwable?) {
        super.onPatchDexOptFail(patchFile, dexFiles, t)
        TinkerStatsReporter.onPatchDexOptFail(t)
    }

    override fun onPatchTypeExtractFail(patchFile: File?, extractTo: File?, filename: String?, fileType: Int) {
        super.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType)
        TinkerStatsReporter.onPatchTypeExtractFail(fileType)
    }

    override fun onPatchInfoCorrupted(patchFile: File?, oldVersion: String?, newVersion: String?) {
        super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion)
        TinkerStatsReporter.onPatchInfoCorrupted()
    }

    override fun onPatchPackageCheckFail(patchFile: File?, errorCode: Int) {
        super.onPatchPackageCheckFail(patchFile, errorCode)
        TinkerStatsReporter.onPatchPackageCheckFail(errorCode)
    }

    /**
     * The intent is dropped, and only the fact that the patch service started is counted.
     */
    override fun onPatchServiceStart(intent: Intent?) {
        super.onPatchServiceStart(intent)
        TinkerStatsReporter.onPatchServiceStart()
    }

    override fun onPatchVersionCheckFail(patchFile: File?, oldPatchInfo: SharePatchInfo?, patchFileVersion: String?) {
        super.onPatchVersionCheckFail(patchFile, oldPatchInfo, patchFileVersion)
        TinkerStatsReporter.onPatchVersionCheckFail()
    }
}
