/*
 * Runs after the background logout triggered by a MUC failure. It hides the tips dialog and builds
 * the error text from the event's code and message, posting it as a notification when the app is
 * in the background. It then returns to MainActivity and shows a non-cancelable alert whose OK
 * button posts a LogoutEvent.
 */
package com.drarezo.main

import androidx.appcompat.app.AlertDialog
import com.drarezo.base.BaseActivity
import com.drarezo.main.activity.MainActivity
import com.drarezo.main.event.MucFailedEvent
import com.drarezo.notification.V5NotificationHelper
import com.branoro.ConnectApplication
import com.branoro.bean.ErrorTipBean
import com.branoro.commonui.CommonApplication
import com.branoro.fragment.McDialogFragment
import io.reactivex.functions.Action

class MucFailedAction(private val activity: BaseActivity<*>, private val event: MucFailedEvent) : Action {
    override fun run() {
        activity.hideTipsDialog()
        val errorMsg = ErrorTipBean.getErrorMsg(event.code, event.msg)
        // The notification is added only in the background; the dialog is shown in both cases.
        if (CommonApplication.getAppContext().isAppBackground) {
            V5NotificationHelper.getInstance(activity).notify(activity.getString(android.R.string.dialog_alert_title), errorMsg)
        }
        ConnectApplication.getInstance().goBackToActivity(MainActivity::class.java)
        val dialog = AlertDialog.Builder(activity)
                .setMessage(errorMsg)
                .setPositiveButton(android.R.string.ok, PostLogoutListener)
                .setCancelable(false)
                .create()
        if (null != dialog) {
            McDialogFragment.newInstance(dialog).apply {
                isCancelable = false
            }.show(activity.supportFragmentManager)
        }
    }
}
