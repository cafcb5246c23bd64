/*
 * Takes an install request carried by an intent, hands the APK path to UpdateAppUtil and reacts
 * when the user cancels installation. onCreate accepts only the action packageName +
 * ".app.install" with a non-empty path extra, and finishes otherwise. On cancel it either finishes
 * or, when mForceUpdate is set, shows an error that exits the whole app. Lifecycle, touch and key
 * hooks report to NBS instrumentation around the base-class calls.
 */
package com.drarezo.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent

import app.display.ActivityTracker
import com.drarezo.base.LifecycleFragmentActivity
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.main.util.UpdateAppUtil
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.wrap.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class AppUpdateActivity : LifecycleFragmentActivity(), UpdateAppUtil.InstallCancelListener {
    /**
     * Defaults to false, in which case cancelling installation just closes this screen.
     */
    var mForceUpdate = false

    object ExitOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            ActivityTracker.exitApp()
        }
    }

    /**
     * Passes this activity, which is also the InstallCancelListener, along with the path and three
     * localized strings.
     */
    private fun installApk(path: String) {
        UpdateAppUtil.promptInstall(this, path, getString(R.string.need_install_permission), getString(R.string.install_setting), getString(android.R.string.cancel))
    }

    private fun showErrorAndExit(msg: String? = null) {
        AlertDialog.Builder(this)
                .setMessage(if (msg.isNullOrEmpty()) {
                    getString(com.branoro.connect.R.string.p_main_force_update_failed)
                } else {
                    "$msg,${getString(com.branoro.connect.R.string.p_main_force_update_failed)}"
                })
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, ExitOnClickListener)
                .show()
    }

    override fun finish() {
        super.finish()
        // Replaces the exit transition with a fade-out and no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    override fun getTipsDialogDelegate(): TipsDialogDelegate {
        return McTipsDialogDelegate(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Begin and end calls bracket super.onCreate and the intent handling, the same pattern the
        // other lifecycle hooks follow.
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        if (intent.action == packageName + ".app.install") {
            val path = intent.getStringExtra("path")
            if (path.isNullOrEmpty()) {
                finish()
            } else {
                installApk(path)
            }
        } else {
            finish()
        }
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onRequestInstallCancel() {
        if (mForceUpdate) {
            showErrorAndExit()
        } else {
            finish()
        }
    }

    /**
     * Gestures and key presses are reported before default handling, and the base result is
     * returned unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        // Only one instrumentation call here, made before super.onStop.
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
