/*
 * Turns patch lifecycle callbacks into hotfix reports: on install it reads the PatchInfo saved
 * under PatchDownloadListener.PATCH_INFO_KEY and reports its version, and on rollback it logs and
 * reports a fixed message.
 */
package com.drarezo.main.update

import app.config.patch.PatchListener
import app.update.ui.HotfixReporter
import com.drarezo.log.MLog
import com.drarezo.mam.model.PatchInfo
import com.drarezo.util.McPreferences

class MxPatchListener : PatchListener, HotfixReporter {

    private val preferences = lazy { McPreferences.getDefault() }

    override fun onPatchMessage(msg: String) {
    }

    override fun onPatchReceived(patchFileUrl: String) {

    }

    override fun onPatchInstalled(msg: String) {
        // If nothing was ever saved under the key, getParcelable yields null and no install report
        // is sent.
        preferences.value.getParcelable(PatchDownloadListener.PATCH_INFO_KEY, PatchInfo::class.java)?.let {
            reportHotfixVersion("hotfixInstall", it.appPatchVersion)
        }
    }

    override fun onPatchRollback() {
        MLog.i("onPatchRollback success")
        reportHotfixVersion("onPatchRollback", "onPatchRollback success")
    }
}
