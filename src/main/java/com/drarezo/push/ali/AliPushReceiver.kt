/*
 * Receives push callbacks from the Alibaba push SDK. A notification carrying a "sound" extra
 * updates the shared TokenHolder and posts it on the default EventBus. An opened notification
 * forwards its JSON extras to the app's "<package>.push" activity, and every other callback only
 * logs.
 */
package com.drarezo.push.ali

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.push.ali.config.TokenHolder
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.drarezo.log.MLog
import org.greenrobot.eventbus.EventBus

internal open class AliPushReceiver : MessageReceiver() {
    override fun onNotification(context: Context, title: String?, summary: String?, extraMap: Map<String, String>?) {
        MLog.i("onNotification", "onNotification=$title")
        // With a null map, or one without a "sound" key, nothing is posted. Otherwise the value
        // under "sound" becomes the holder's token and the same holder object is the event, so
        // subscribers read the value from the posted instance.
        extraMap?.run {
            if (containsKey("sound")) {
                EventBus.getDefault().post(TokenHolder.apply { token = this@run["sound"] })
            }
        }
    }

    override fun onMessage(context: Context, cPushMessage: CPushMessage?) {
        MLog.i("onMessage", "onMessage=${cPushMessage?.title}")
    }

    /**
     * Here the extras already arrive as JSON text, so they are passed on as they are, giving an
     * object like the one AliPushEntry builds.
     */
    override fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {
        Intent("${context.packageName}.push").apply {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            putExtra("extras", extraMap)
            context.startActivity(this)
        }
        MLog.i("onNotificationOpened", "onNotificationOpened=$title")
    }

    override fun onNotificationClickedWithNoAction(context: Context, title: String?, summary: String?, extraMap: String?) {
        MLog.i("onNotificationClickedWithNoAction", "onNotificationClickedWithNoAction=$title")
    }

    override fun onNotificationRemoved(context: Context, title: String?) {
        MLog.i("onNotificationRemoved", "onNotificationRemoved=$title")
    }

    override fun onNotificationReceivedInApp(context: Context, title: String?, summary: String?, extraMap: Map<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        MLog.i("onNotificationReceivedInApp", "onNotificationReceivedInApp=$title")
    }
}
