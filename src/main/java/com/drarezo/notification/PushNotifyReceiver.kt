package com.drarezo.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.gson.Gson
import com.drarezo.log.MLog
import com.drarezo.push.core.UnifiedPushCommand
import com.drarezo.push.core.UnifiedPushMsg
import com.drarezo.push.core.UnifiedPushReceiver
import com.branoro.connect.R

/**
 * The app's receiver of UnifiedPushDispatcher's broadcasts (registered by ConnectApplication after
 * PushUtil.init): a pass-through message is posted on the message channel; its tap, like a vendor
 * notification's click, opens the push action ("<package>.push", McLaunchActivity) with the
 * message's key-values as the "extras" JSON, as AliPushEntry does.
 */
class PushNotifyReceiver : UnifiedPushReceiver() {

    override fun onReceiveMessage(context: Context, msg: UnifiedPushMsg?) {
        if (msg == null) return
        val helper = V5NotificationHelper.getInstance(context)
        val id = (msg.msg + msg.extraMsg + msg.keyValue).hashCode()
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val builder = helper.createDefaultNotificationBuilder(V5NotificationHelper.getMsgChannelId(context), id,
                msg.extraMsg ?: context.getString(R.string.app_name), msg.msg ?: "")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, openIntent(context, msg), flags))
        helper.notify(id, builder)
    }

    override fun onReceiveNotificationClick(context: Context, msg: UnifiedPushMsg?) {
        if (msg == null) return
        context.startActivity(openIntent(context, msg))
    }

    override fun onCommandResult(context: Context, command: UnifiedPushCommand?) {
        MLog.i("push command ${command?.type}: ${command?.resultCode} ${command?.error ?: ""}")
    }

    private fun openIntent(context: Context, msg: UnifiedPushMsg): Intent =
            Intent("${context.packageName}.push")
                    .setPackage(context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("extras", Gson().toJson(msg.keyValue))
}
