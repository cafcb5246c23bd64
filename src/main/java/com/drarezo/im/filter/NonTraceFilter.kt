/*
 * Watches incoming messages for the non-trace P2P notification subtype and passes each one to
 * ImNonTrace.
 */
package com.drarezo.im.filter

import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.core.ImNonTrace

class NonTraceFilter : MsgFilter {

    override fun shouldFilter(message: IMMessage?): Boolean {
        message?.let {
            if (message.messageSubType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE) {
                ImNonTrace.handleRecNonTraceResponse(it)
            }
        }

        // Always false, so every message continues on; this filter only acts on matching messages
        // as a side effect.
        return false
    }
}
