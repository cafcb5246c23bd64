/*
 * Reacts to one patch download. When the download completes, it reports the download and compares
 * the file's MD5 with the expected value. A match hands the file to the Tinker hotfix processor,
 * and a mismatch deletes the file. recordStartupPatch stores the PatchInfo in preferences, which
 * the install callback in MxPatchListener later reads back. Debug builds show toasts, and release
 * builds only log.
 */
package com.drarezo.main.update

import android.content.Context
import app.update.ui.HotfixReporter
import com.drarezo.log.MLog
import com.drarezo.mam.model.PatchInfo
import com.drarezo.tinker.TinkerHotfixObject
import com.branoro.utils.AppUtils
import com.drarezo.util.FileUtils
import com.drarezo.util.McPreferences
import com.drarezo.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import java.io.File

open class PatchDownloadListener(private val context: Context, private val patchInfo: PatchInfo) : FileDownloadLargeFileListener(), HotfixReporter {

    companion object {
        /**
         * Preferences key shared with MxPatchListener, which reads the PatchInfo stored here when
         * a patch installs.
         */
        const val PATCH_INFO_KEY = "last_patch_info"
    }

    private val preferences = lazy { McPreferences.getDefault() }
    /**
     * Lazy, so the debug check runs once, on the first callback that needs it.
     */
    private val isDebug = lazy { AppUtils.isApkDebugable(context) }

    // download paused
    override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
    }

    // download pending
    override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
    }

    override fun completed(task: BaseDownloadTask) {
        if (isDebug()) {
            ToastUtils.showShort(context, "downloadPatch completed")
        } else {
            MLog.i("downloadPatch completed")
        }
        reportHotfixVersion("hotfixDownload", patchInfo.appPatchVersion)
        val downloadFile = File(task.targetFilePath)
        val downloadFileMD5 = FileUtils.getFileMD5ToString(downloadFile)
        // The comparison ignores case, so an uppercase hex digest still matches a lowercase
        // md5ForPatch.
        if (downloadFileMD5.equals(patchInfo.md5ForPatch, ignoreCase = true)) {
            TinkerHotfixObject.getHotfixProcessor().installPatch(File(task.targetFilePath))
        } else {
            // Subclasses detect this case afterwards, because the target file no longer exists.
            downloadFile.delete()
        }
    }

    override fun warn(task: BaseDownloadTask) {
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        if (isDebug()) {
            ToastUtils.showShort(context, "downloadPatch error:${e.message}")
        }
        MLog.e(e)
    }

    fun recordStartupPatch() {
        val existingInfo = preferences.value.getParcelable(PATCH_INFO_KEY, PatchInfo::class.java)
        // Comparison uses PatchInfo equality, and a missing stored value (null) always differs. So
        // the startup report and the write happen only when the patch differs from the stored one.
        if (existingInfo != patchInfo) {
            reportHotfixVersion("hotfixStartup", patchInfo.appPatchVersion)
            preferences.value.putParcelable(PATCH_INFO_KEY, patchInfo)
        }
    }

    private fun isDebug(): Boolean {
        return isDebug.value
    }

}
