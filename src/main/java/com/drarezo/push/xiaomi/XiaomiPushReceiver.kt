/*
 * Forwards MiPush SDK callbacks to UnifiedPushDispatcher, turning each MiPush message into the
 * dispatcher's arguments. Pass-through messages and notification arrivals and clicks hand over
 * their text fields unchanged, so a null message gives null fields and notifyId 0. Command results
 * become numeric command codes with status 200 when the SDK result code is 0 and 400 otherwise. A
 * registration result also sets the token as the user account on success, then binds the token
 * through UnifiedPush.
 */
package com.drarezo.push.xiaomi

import android.content.Context

import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaomiPushReceiver : PushMessageReceiver() {
    /**
     * 接收消息到达的回调
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage?) {
        UnifiedPushDispatcher.dispatchMessage(
            context,
            message?.content,
            message?.description,
            message?.extra
        )
    }

    /**
     * 通知消息点击的回调
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage?) {
        UnifiedPushDispatcher.dispatchNotificationClick(
            context,
            message?.notifyId ?: 0,
            message?.title,
            message?.content,
            message?.description,
            message?.extra
        )
    }

    /**
     * 通知消息到达的回调
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage?) {
        UnifiedPushDispatcher.dispatchNotification(
            context,
            message?.notifyId ?: 0,
            message?.title,
            message?.content,
            message?.description,
            message?.extra
        )
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        // The first command argument is forwarded to the dispatcher and is null when the argument
        // list is null or empty.
        val param = arguments?.getOrNull(0)
        arguments?.getOrNull(1)//topic
        // map the MiPush command to the dispatcher's command code, -1 if unhandled
        val cmd = when (command) {
            "subscribe-topic" -> {
                2023
            }
            "unsubscibe-topic" -> {
                2024
            }
            "unset-alias" -> {
                2026
            }
            "set-alias" -> {
                2025
            }
            "unregister" -> {
                2022
            }
            else -> {
                -1
            }
        }
        // Commands outside the mapping dispatch nothing; for example "set-alias" with result code
        // 0 dispatches code 2025 and status 200.
        if (cmd != -1) {
            UnifiedPushDispatcher.dispatchCommandResult(
                context,
                cmd,
                if (message.resultCode.toInt() == 0) 200 else 400,
                null,
                param,
                message.reason
            )
        }
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage?) {
        val command = message?.command
        val arguments = message?.commandArguments
        val token = arguments?.getOrNull(0)
        // Code 2021 is dispatched on every register callback. A null message gives 400 with a null
        // token and reason, because the && stops before message!! is reached.
        UnifiedPushDispatcher.dispatchCommandResult(
            context,
            2021,
            if ("register" == command && message!!.resultCode.toInt() == 0) {
                MiPushClient.setUserAccount(context, token, null)
                UnifiedPush.getInstance().getAccount()
                200
            } else {
                400
            },
            token,
            null,
            message?.reason
        )

        // This runs after success and failure alike, so the token bound here may be null.
        UnifiedPush.bind(token)//bind
    }
}
