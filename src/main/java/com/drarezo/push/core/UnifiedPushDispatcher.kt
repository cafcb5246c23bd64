package com.drarezo.push.core

import android.content.Context
import android.os.Parcelable

import kotlin.jvm.JvmStatic

/**
 * Routes every push event through one local broadcast so any registered UnifiedPushReceiver in
 * this app gets it, whichever channel produced it.
 */
object UnifiedPushDispatcher {
    private fun dispatch(context: Context, action: String, data: Parcelable) {
        // The payload travels as a Parcelable extra, so every type sent here must be one the
        // receiver casts back to for the same action.
        UnifiedPushReceiver.sendPushData(context, action, data)
    }

    /**
     * 分发：命令动作反馈结果
     *
     * @param context    Context
     * @param type       Int
     * @param resultCode Int
     * @param token      String?
     * @param extraMsg   String?
     * @param error      String?
     */
    @JvmStatic
    fun dispatchCommandResult(
        context: Context,
        type: Int,
        resultCode: Int,
        token: String?,
        extraMsg: String?,
        error: String?
    ) {
        dispatch(
            context,
            UnifiedPushReceiver.RECEIVE_COMMAND_RESULT,
            UnifiedPushCommand(type, resultCode, token, extraMsg, error)
        )
    }

    /**
     * 分发：透传消息
     *
     * @param context  Context
     * @param msg      String?
     * @param extraMsg String?
     * @param keyValue Map<String, String>?
     */
    @JvmStatic
    fun dispatchMessage(
        context: Context,
        msg: String?,
        extraMsg: String?,
        keyValue: Map<String, String>?
    ) {
        // Pass-through messages carry no notification, so notifyId is 0 and title and content are
        // null; only msg is filled.
        dispatch(
            context,
            UnifiedPushReceiver.RECEIVE_MESSAGE,
            UnifiedPushMsg(0, null, null, msg, extraMsg, keyValue)
        )
    }

    /**
     * 分发：通知消息
     *
     * @param context  Context
     * @param notifyId Int
     * @param title    String?
     * @param content  String?
     * @param extraMsg String?
     * @param keyValue Map<String, String>?
     */
    @JvmStatic
    fun dispatchNotification(
        context: Context,
        notifyId: Int,
        title: String?,
        content: String?,
        extraMsg: String?,
        keyValue: Map<String, String>?
    ) {
        // Notifications leave msg null; the text lives in title and content instead.
        dispatch(
            context,
            UnifiedPushReceiver.RECEIVE_NOTIFICATION,
            UnifiedPushMsg(notifyId, title, content, null, extraMsg, keyValue)
        )
    }

    /**
     * 分发：通知点击事件
     *
     * @param context  Context
     * @param notifyId Int
     * @param title    String?
     * @param content  String?
     * @param extraMsg String?
     * @param keyValue Map<String, String>?
     */
    @JvmStatic
    fun dispatchNotificationClick(
        context: Context,
        notifyId: Int,
        title: String?,
        content: String?,
        extraMsg: String?,
        keyValue: Map<String, String>?
    ) {
        dispatch(
            context,
            UnifiedPushReceiver.RECEIVE_NOTIFICATION_CLICK,
            UnifiedPushMsg(notifyId, title, content, null, extraMsg, keyValue)
        )
    }
}
