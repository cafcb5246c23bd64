package com.drarezo.tinker

import android.content.Context
import com.tencent.tinker.lib.listener.DefaultPatchListener
import com.tencent.tinker.loader.shareutil.ShareConstants

/** Checks a received patch before Tinker's patch service takes it: only while patching is on. */
class TinkerPatchListener(context: Context) : DefaultPatchListener(context) {
    override fun patchCheck(path: String?, patchMd5: String?): Int {
        val result = super.patchCheck(path, patchMd5)
        if (result != ShareConstants.ERROR_PATCH_OK) {
            return result
        }
        return if (TinkerHotfixObject.getHotfixProcessor().isPatchEnabled()) ShareConstants.ERROR_PATCH_OK else PATCH_DISABLED
    }

    companion object {
        /** Patching was turned off by the server (updatePatchEnabled(false)). */
        const val PATCH_DISABLED = -20
    }
}
