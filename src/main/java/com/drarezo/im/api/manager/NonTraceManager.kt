@file:JvmName("NonTraceManagerKt")

package com.drarezo.im.api.manager

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType

/** Non-trace ("burn after reading") messages: how long a read one stays visible. */
interface NonTraceManager {
    fun removeInvalid()

    /** Seconds left, -1 when the message was not read here yet, -2 when its time is up. */
    fun remainingTime(mid: String): Int

    fun handleReadResponse(notice: IMMessage)

    fun read(message: IMMessage)

    companion object {
        @JvmStatic
        fun get(): NonTraceManager = MIMClient.getManager(NonTraceManager::class.java)
    }
}

val IMMessage.isNonTrackMsg: Boolean
    get() = messageSubType == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT
            || messageSubType == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE

/** A received non-trace message whose reading time is up is no longer shown. */
fun needHide(message: IMMessage): Boolean =
    message.isNonTrackMsg && !message.isSender && NonTraceManager.get().remainingTime(message.mid) == -2

/** 0: not read yet, 1: counting down, 2: time is up. */
fun getReadState(remainingTime: Int): Int = when {
    remainingTime == -1 -> 0
    remainingTime >= 0 -> 1
    else -> 2
}
