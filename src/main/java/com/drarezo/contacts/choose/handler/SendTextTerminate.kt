/*
 * Action run when a text send stream terminates: it shows the share-success tip, then after 500 ms
 * sets RESULT_OK and calls goToMain from an inline lambda.
 */
package com.drarezo.contacts.choose.handler

import android.app.Activity
import android.os.Handler

import com.branoro.connect.R

import io.reactivex.functions.Action

internal class SendTextTerminate(val handler: SysShareHandler) : Action {
    override fun run() {
        handler.context().showTips(2, handler.context().getString(R.string.p_contacts_share_success))
        Handler().postDelayed({
            handler.context().setResult(Activity.RESULT_OK)
            handler.goToMain()
        }, 500L)
    }
}
