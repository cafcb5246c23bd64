/*
 * Receives the OPPO SDK's results for the register call made in OppoPushClient. It turns register
 * and unregister outcomes into dispatcher command results and updates the token bound in
 * UnifiedPush. Every other callback is empty, so tag, alias, account and status results are never
 * reported.
 */
package com.drarezo.push.oppo

import android.content.Context
import com.heytap.mcssdk.callback.PushCallback
import com.heytap.mcssdk.mode.SubscribeResult
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher

class OppoRegisterCallback(private val context: Context) : PushCallback {

    override fun onSetPushTime(code: Int, msg: String?) {
    }

    override fun onUnRegister(code: Int) {
        // Code 0 is treated as success and becomes status 200 under command 2022. Any other code
        // becomes 400 with the raw code in the error text; for example, code 5 gives "error:5".
        if (code == 0) {
            UnifiedPushDispatcher.dispatchCommandResult(context, 2022, 200, null, null, null)
        } else {
            UnifiedPushDispatcher.dispatchCommandResult(context, 2022, 400, null, null, "error:$code")
        }
        // The bound token is cleared whatever the outcome.
        UnifiedPush.bind(null)
    }

    override fun onGetTags(code: Int, tags: MutableList<SubscribeResult>?) {
    }

    override fun onSetTags(code: Int, tags: MutableList<SubscribeResult>?) {
    }

    override fun onGetUserAccounts(code: Int, accounts: MutableList<SubscribeResult>?) {
    }

    override fun onSetAliases(code: Int, aliases: MutableList<SubscribeResult>?) {
    }

    override fun onSetUserAccounts(code: Int, accounts: MutableList<SubscribeResult>?) {
    }

    override fun onGetAliases(code: Int, aliases: MutableList<SubscribeResult>?) {
    }

    override fun onUnsetTags(code: Int, tags: MutableList<SubscribeResult>?) {
    }

    override fun onUnsetUserAccounts(code: Int, accounts: MutableList<SubscribeResult>?) {
    }

    override fun onGetPushStatus(code: Int, status: Int) {
    }

    override fun onGetNotificationStatus(code: Int, status: Int) {
    }

    override fun onRegister(code: Int, msg: String?) {
        // On success msg is dispatched as the registration id under command 2021. On failure the
        // same msg is dispatched as the error text instead.
        if (code == 0) {
            UnifiedPushDispatcher.dispatchCommandResult(context, 2021, 200, msg, null, null)
        } else {
            UnifiedPushDispatcher.dispatchCommandResult(context, 2021, 400, null, null, msg)
        }
        // bind receives msg for every code, failures included.
        UnifiedPush.bind(msg)
    }

    override fun onUnsetAliases(code: Int, aliases: MutableList<SubscribeResult>?) {}
}
