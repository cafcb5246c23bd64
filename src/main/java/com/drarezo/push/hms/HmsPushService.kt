/*
 * Handles HMS service callbacks. A new token is reported as a successful 2021 command result and
 * then bound through UnifiedPush, the same as a successful register in HmsPushClient. Message and
 * send-error callbacks only defer to the base class.
 */
package com.drarezo.push.hms

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher

class HmsPushService : HmsMessageService() {
    override fun onNewToken(token: String?) {
        UnifiedPushDispatcher.dispatchCommandResult(
            application,
            2021,
            200,
            token,
            null,
            null
        )
        UnifiedPush.bind(token)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
    }

    override fun onSendError(msgId: String?, e: Exception?) {
        super.onSendError(msgId, e)
    }
}
