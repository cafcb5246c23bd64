/*
 * Hosts the share sheet: onCreate hands the launch intent's extras to McShareFragment and shows
 * it, finishing at once if there are none. The activity ends when the fragment dismisses with true
 * or when the tips dialog is hidden. parseResult, a static helper, turns a returned Intent into
 * one call on a ShareActionListener.
 */
package com.drarezo.share

import android.content.Intent
import android.os.Bundle
import app.display.StatusBarHelper
import app.config.share.ShareActionListener
import app.config.share.ShareResultListener
import com.drarezo.base.LifecycleFragmentActivity
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.widget.dialog.McTipsDialogDelegate

class McShareActivity : LifecycleFragmentActivity() {

    override fun finish() {
        super.finish()
        // Exit only fades out, with no enter animation for the next screen.
        overridePendingTransition(0, android.R.anim.fade_out)
    }


    override fun getTipsDialogDelegate(): TipsDialogDelegate {
        return McTipsDialogDelegate(this)
    }

    override fun hideTipsDialog() {
        super.hideTipsDialog()
        // Hiding the dialog closes the activity unless it is already finishing, so finish is not
        // repeated.
        if (!this.isFinishing) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setup(this, 0)
        val intent = intent
        if (intent.extras != null) {
            val fragment = McShareFragment.newInstance(intent.extras!!)
            fragment.setOnDismissListener { if (it) this@McShareActivity.finish() }
            fragment.setUMShareListener(ShareResultListener(this))
            fragment.show(supportFragmentManager)
        } else {
            finish()
        }
    }


    companion object {

        @JvmStatic
        fun parseResult(data: Intent, listener: ShareActionListener?) {
            if (data.hasExtra("addToDesktop")) {
                listener?.addToDesktop()
            } else if (data.hasExtra("showAbout")) {
                listener?.showAbout()
            } else if (data.hasExtra("reload")) {
                listener?.reload()
            } else if (data.hasExtra("minimize")) {
                // The minimize value falls back to false when the extra is not a boolean.
                listener?.minimize(data.getBooleanExtra("minimize", false))
            } else if (data.hasExtra("shareResult")) {
                listener?.shareResult(data)
            }
        }

    }
}
