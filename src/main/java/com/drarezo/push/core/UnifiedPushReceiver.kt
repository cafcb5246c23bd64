/*
 * Receives the app's own push broadcasts, unpacks the Parcelable payload stored under push_data
 * and routes it by intent action to the IPushReceiver callbacks. An instance hears nothing until
 * register is called on it. register filters on the four action constants plus the package-name
 * category, which is what sendPushData stamps on every intent. UnifiedPushDispatcher builds
 * UnifiedPushMsg or UnifiedPushCommand payloads and hands them to sendPushData. Subclasses supply
 * the other callbacks, while onReceiveNotification defaults to doing nothing.
 */
package com.drarezo.push.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Parcelable

import kotlin.jvm.JvmStatic

abstract class UnifiedPushReceiver : BroadcastReceiver(), IPushReceiver {
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent!!.action
        // The payload is parsed before the action is checked. An intent with no extras yields
        // null, and each branch passes that null on to its callback.
        val data = parsePushData<Parcelable>(intent)
        when (action) {

            RECEIVE_NOTIFICATION -> {
                onReceiveNotification(context, data as UnifiedPushMsg?)
            }

            RECEIVE_NOTIFICATION_CLICK -> {
                onReceiveNotificationClick(context, data as UnifiedPushMsg?)
            }

            RECEIVE_MESSAGE -> {
                onReceiveMessage(context, data as UnifiedPushMsg?)
            }

            RECEIVE_COMMAND_RESULT -> {
                // The cast is nullable, so a null payload still reaches onCommandResult as null. A
                // payload of another type would throw ClassCastException here.
                data as UnifiedPushCommand?
                when (data?.type) {
                    // Only type 2021 is logged: the token when resultCode is 200, the error
                    // otherwise. Every command result still goes on to onCommandResult.
                    2021 -> {
                        if (data?.resultCode  == 200) {
                            println("token:${data.token}")
                        }else{
                            println("error:${data.error}")
                        }
                    }
                }
                onCommandResult(context, data)
            }

            else -> {
            }
        }
    }

    override fun onReceiveNotification(context: Context, msg: UnifiedPushMsg?) {}

    /**
     * [register]
     * @param context Context
     */
    override fun register(context: Context) {
        val filter = IntentFilter()
        // Matching on the package-name category means only intents that carry this app's package
        // as a category, as sendPushData adds, are delivered.
        filter.addCategory(context.packageName)

        filter.addAction(RECEIVE_NOTIFICATION)
        filter.addAction(RECEIVE_NOTIFICATION_CLICK)
        filter.addAction(RECEIVE_MESSAGE)
        filter.addAction(RECEIVE_COMMAND_RESULT)
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so only broadcasts
        // from within this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    companion object {

        const val INTENT_DATA_PUSH = "push_data"

        /**
         * 广播等其他组件类
         * 收到通知消息
         */
        const val RECEIVE_NOTIFICATION = "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION"

        /**
         * 广播等其他组件类
         * 收到通知消息点击事件
         */
        const val RECEIVE_NOTIFICATION_CLICK =
            "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION_CLICK"

        /**
         * 广播等其他组件类
         * 收到透传消息
         */
        const val RECEIVE_MESSAGE = "com.drarezo.push.ACTION_RECEIVE_MESSAGE"

        /**
         * 广播等其他组件类
         * 收到命令响应 (渠道令牌，取消绑定标签，绑别名)
         */
        const val RECEIVE_COMMAND_RESULT = "com.drarezo.push.ACTION_RECEIVE_COMMAND_RESULT"

        /**
         * 广播等其他组件类
         * 获取广播传递的推送数据
         *
         * @param intent Intent
         * @param T
         * @return T?
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        internal fun <T : Parcelable?> parsePushData(intent: Intent): T? {
            val extras = intent.extras ?: return null
            // The cast to T is unchecked and erased, so a payload of the wrong type only fails
            // where the caller casts or uses it.
            return extras.getParcelable<Parcelable>(INTENT_DATA_PUSH) as T?
        }

        /**
         * 广播等其他组件类
         * 传递数据
         *
         * @param context Context
         * @param action  String
         * @param data    Parcelable
         */
        @JvmStatic
        internal fun sendPushData(context: Context, action: String, data: Parcelable) {
            val intent = Intent(action)
            intent.putExtra(INTENT_DATA_PUSH, data)
            intent.addCategory(context.packageName)
            // setPackage confines the broadcast to this app, and the category added above lets the
            // filter built in register match it.
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        }
    }
}
