/*
 * Receives vivo SDK callbacks. A delivered registration id is reported as a successful 2021
 * command and bound in UnifiedPush. Pass-through messages are forwarded with their text and
 * parameter map but no description.
 */
package com.drarezo.push.vivo

import android.content.Context
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VivoPushReceiver : OpenClientPushMessageReceiver() {
    /**
     * Status 200 is reported unconditionally here, separately from the listener result dispatched
     * in VivoPushClient.register.
     */
    override fun onReceiveRegId(context: Context, regId: String?) {
        UnifiedPushDispatcher.dispatchCommandResult(context, 2021, 200, regId, null, null)
        UnifiedPush.bind(regId)
    }

    override fun onTransmissionMessage(context: Context, message: UnvarnishedMessage?) {
        UnifiedPushDispatcher.dispatchMessage(context, message?.message, null, message?.params)
    }
}
