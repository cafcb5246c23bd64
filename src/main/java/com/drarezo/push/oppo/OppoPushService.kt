/*
 * Receives OPPO SDK messages. Pass-through data goes to UnifiedPushDispatcher with its content and
 * description and no parameter map, while app messages keep the SDK default handling.
 */
package com.drarezo.push.oppo

import android.content.Context
import com.heytap.mcssdk.PushService
import com.heytap.mcssdk.mode.AppMessage
import com.heytap.mcssdk.mode.SptDataMessage
import com.drarezo.push.core.UnifiedPushDispatcher

/**
 * 将 OPPO 透传消息转发给统一推送分发器
 */
class OppoPushService : PushService() {

    override fun processMessage(context: Context, message: SptDataMessage?) {
        UnifiedPushDispatcher.dispatchMessage(context, message?.content, message?.description, null)
    }

    override fun processMessage(context: Context, message: AppMessage?) {
        super.processMessage(context, message)
    }

}
