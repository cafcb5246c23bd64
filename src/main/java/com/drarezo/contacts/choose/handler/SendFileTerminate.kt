/*
 * Action run when a shared file's send stream terminates: it shows the share-success tip, then
 * posts SendFileTerminateRunnable 500 ms later.
 */
package com.drarezo.contacts.choose.handler

import android.os.Handler

import com.branoro.connect.R

import io.reactivex.functions.Action

internal class SendFileTerminate(val handler: SysShareHandler) : Action {
    override fun run() {
        handler.context().showTips(2, handler.context().getString(R.string.p_contacts_share_success))
        Handler().postDelayed(SendFileTerminateRunnable(this), 500L)
    }
}
