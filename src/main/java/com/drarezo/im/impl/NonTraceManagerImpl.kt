/*
 * Implements NonTraceManager by passing invalid-entry cleanup, remaining-time lookups and read
 * responses to ImNonTrace.
 */
package com.drarezo.im.impl

import com.drarezo.im.api.manager.NonTraceManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.core.ImNonTrace

class NonTraceManagerImpl : NonTraceManager {
    override fun removeInvalid() {
        ImNonTrace.removeInvalid()
    }

    /**
     * The message id is passed as is, and the Int returned by ImNonTrace comes back unchanged.
     */
    override fun remainingTime(mid: String): Int {
        return ImNonTrace.getRemainingTime(mid)
    }

    override fun handleReadResponse(notice: IMMessage) {
        ImNonTrace.handleRecNonTraceResponse(notice)
    }

    override fun read(message: IMMessage) {
    }

}
