/*
 * Gives an activity tips and loading dialogs by forwarding each ITipsDialog call to a
 * TipsDialogDelegate created on first use. Every show and hide call goes through runOnUiThread, so
 * background threads may call them, while isShowing reads the delegate on the calling thread.
 * onCreate requests a no-title window before super.onCreate, since window features must be
 * requested before content is set.
 */
package com.drarezo.base

import android.os.Bundle
import android.view.Window

/**
 * Activity的Dialog显示能力
 */
abstract class TipsDialogActivity : LifecycleActivity(), ITipsDialog {
    /**
     * Lazy, so the delegate comes from the overridable factory on the first dialog call, letting
     * subclasses supply their own.
     */
    val dialogDelegate: TipsDialogDelegate by lazy { getTipsDialogDelegate() }

    override fun getTipsDialogDelegate(): TipsDialogDelegate = TipsDialogDelegate(this)

    override fun hideTipsDialog() {
        runOnUiThread {
            dialogDelegate.hideTipsDialog()
        }
    }

    override fun isShowing(): Boolean {
        return dialogDelegate.isShowing()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun showLoading() {
        runOnUiThread {
            // The no-argument form always passes true for cancel.
            dialogDelegate.showLoading(true)
        }
    }

    override fun showTips(type: Int, msg: String?) {
        runOnUiThread {
            dialogDelegate.showTips(type, msg)
        }
    }

    override fun showLoading(cancel: Boolean) {
        runOnUiThread {
            dialogDelegate.showLoading(cancel)
        }
    }

    override fun showTips(type: Int, msg: String?, cancelable: Boolean) {
        runOnUiThread {
            dialogDelegate.showTips(type, msg, cancelable)
        }
    }

    override fun showLoading(msg: String?, cancel: Boolean) {
        runOnUiThread {
            dialogDelegate.showLoading(msg, cancel)
        }
    }

    override fun showTips(type: Int, msg: String?, duration: Long) {
        runOnUiThread {
            dialogDelegate.showTips(type, msg, duration)
        }
    }
}
