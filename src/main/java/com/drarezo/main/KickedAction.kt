/*
 * Runs after the background logout that follows a kick. It hides any tips dialog and shows a
 * non-cancelable alert with the status code's error text. When that dialog fragment is dismissed,
 * it opens LoginActivity and finishes every other tracked activity.
 */
package com.drarezo.main

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.drarezo.base.BaseActivity
import com.drarezo.im.api.type.StatusCode
import com.drarezo.start.activity.LoginActivity
import com.branoro.bean.ErrorTipBean
import com.branoro.fragment.McDialogFragment
import io.reactivex.functions.Action

class KickedAction(private val activity: BaseActivity<*>, private val statusCode: StatusCode) : Action {
    override fun run() {
        activity.hideTipsDialog()
        val errorMsg = ErrorTipBean.getErrMsg(activity, statusCode)
        val dialog = AlertDialog.Builder(activity)
                .setMessage(errorMsg)
                .setPositiveButton(android.R.string.ok, DialogDismissListener).setCancelable(false).create()
        if (null != dialog) {
            // Navigation lives in the fragment's dismiss callback; the OK button itself only
            // dismisses the dialog.
            McDialogFragment.newInstance(dialog, DialogInterface.OnDismissListener {
                LoginActivity.intent(activity).start()
                MainHelper.finishActivitiesExceptLogin()
            }).apply {
                isCancelable = false
            }.show(activity.supportFragmentManager)
        }
    }

}
