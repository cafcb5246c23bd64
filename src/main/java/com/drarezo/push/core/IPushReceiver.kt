package com.drarezo.push.core

import android.content.Context

/**
 * What a receiver of the dispatcher's broadcasts handles: notifications, their clicks, pass-through
 * messages and command results.
 */
interface IPushReceiver {
    fun onReceiveNotification(context: Context, msg: UnifiedPushMsg?)

    fun onReceiveNotificationClick(context: Context, msg: UnifiedPushMsg?)

    fun onReceiveMessage(context: Context, msg: UnifiedPushMsg?)

    fun onCommandResult(context: Context, command: UnifiedPushCommand?)

    /** Registers this receiver for the dispatcher's actions. */
    fun register(context: Context)
}
