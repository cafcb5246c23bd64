/*
 * Subclasses the SDK's AppPushService and overrides its three message callbacks: pass-through
 * data, command responses and operations pushes. Each override only forwards its arguments, nulls
 * included, to the superclass, so behaviour is the SDK default and nothing is added here.
 */
package com.drarezo.push.oppo

import android.content.Context
import com.heytap.mcssdk.AppPushService
import com.heytap.mcssdk.mode.AppMessage
import com.heytap.mcssdk.mode.CommandMessage
import com.heytap.mcssdk.mode.SptDataMessage

/**
 * OPPO 应用推送服务，各回调交由 SDK 默认处理
 */
class OppoAppPushService : AppPushService()
{
    /**
     * SDK透传消息的回调
     */
    override fun processMessage(context: Context?, sptDataMessage: SptDataMessage?)
    {
        super.processMessage(context, sptDataMessage)
    }

    /**
     * SDK COMMAND 命令的响应回调
     * 注册id、注销id、设置app别名、取消app别名、设置标签、取消标签
     * 用户上传的别名和标签，设置通知状态，以及通知状态改变的回调。
     */
    override fun processMessage(context: Context?, commandMessage: CommandMessage?)
    {
        super.processMessage(context, commandMessage)
    }

    /**
     * SDK 管控平台下发(运营推送)
     */
    override fun processMessage(context: Context?, appMessage: AppMessage?)
    {
        super.processMessage(context, appMessage)
    }
}
