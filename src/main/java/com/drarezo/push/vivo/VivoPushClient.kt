/*
 * Adapts the vivo PushClient to IPushClient. initContext stores the application context and
 * initializes the SDK, and every later operation is skipped while that context is null. Each
 * operation passes an IPushActionListener that maps state 0 to status 200 and anything else to
 * 400. The result goes to UnifiedPushDispatcher under a command code: 2021 register, 2022
 * unregister, 2023 add tag, 2024 delete tag, 2025 bind alias, 2026 unbind alias. Register and
 * unregister also update the token bound in UnifiedPush.
 */
package com.drarezo.push.vivo

import android.content.Context
import com.drarezo.push.core.IPushClient
import com.drarezo.push.core.PushConfig
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient

/**
 * VIVO推送实现
 */
class VivoPushClient : IPushClient {
    private var mAccount: String? = null
    private var mContext: Context? = null
    override fun initContext(context: Context, config: PushConfig) {
        mContext = context.applicationContext
        PushClient.getInstance(context).initialize()
    }

    override fun register(account: String, token: String?, lang: String?) {
        mAccount = account

        mContext?.run {
            PushClient.getInstance(this).turnOnPush(object : IPushActionListener {

                override fun onStateChanged(state: Int) {
                    // The registration id is read after the state change, using the stored
                    // context. It is dispatched and bound even when state is non-zero.
                    val regId = PushClient.getInstance(mContext).regId
                    // The error text is always filled, so a success also carries "errorCode:0".
                    UnifiedPushDispatcher.dispatchCommandResult(this@run, 2021, if (state == 0) 200 else 400, regId, null, "errorCode:$state")
                    UnifiedPush.bind(regId)
                }
            })
        }
    }

    override fun unRegister() {
        mContext?.run {
            PushClient.getInstance(this).turnOffPush(object : IPushActionListener {

                override fun onStateChanged(state: Int) {
                    UnifiedPushDispatcher.dispatchCommandResult(this@run, 2022, if (state == 0) 200 else 400, null, null, "errorCode:$state")
                    // The bound token is cleared whatever the outcome of turning push off.
                    UnifiedPush.bind(null)
                }
            })
        }
    }

    override fun bindAlias(alias: String) {
        mContext?.run {
            PushClient.getInstance(this).bindAlias(alias, object : IPushActionListener {

                override fun onStateChanged(state: Int) {
                    // The alias is echoed as the result value, so each dispatched result names the
                    // alias it concerns.
                    UnifiedPushDispatcher.dispatchCommandResult(this@run, 2025, if (state == 0) 200 else 400, alias, null, "errorCode:$state")
                }
            })
        }
    }

    override fun unBindAlias(alias: String) {
        mContext?.run {
            PushClient.getInstance(this).unBindAlias(alias, object : IPushActionListener {

                override fun onStateChanged(state: Int) {
                    UnifiedPushDispatcher.dispatchCommandResult(this@run, 2026, if (state == 0) 200 else 400, alias, null, "errorCode:$state")
                }
            })
        }
    }

    override fun addTag(tag: String) {
        mContext?.run {
            // Tags map to vivo topics: setTopic here and delTopic in deleteTag, each echoing the
            // tag as the result value.
            PushClient.getInstance(this).setTopic(tag, object : IPushActionListener {

                override fun onStateChanged(state: Int) {
                    UnifiedPushDispatcher.dispatchCommandResult(this@run, 2023, if (state == 0) 200 else 400, tag, null, "errorCode:$state")
                }
            })
        }

    }


    override fun deleteTag(tag: String) {
        mContext?.run {
            PushClient.getInstance(this).delTopic(tag, object : IPushActionListener {

                override fun onStateChanged(state: Int) {
                    UnifiedPushDispatcher.dispatchCommandResult(this@run, 2024, if (state == 0) 200 else 400, tag, null, "errorCode:$state")
                }
            })
        }
    }

    override fun getAccount(): String? {
        return mAccount
    }

    /**
     * This uses the passed context rather than mContext, so it does not depend on initContext
     * having run.
     */
    override fun isSupport(context: Context): Boolean {
        return PushClient.getInstance(context).isSupport
    }

    override fun getName(): String? {
        return "VIVO"
    }

    override fun isOem(): Boolean {
        return true
    }
}
