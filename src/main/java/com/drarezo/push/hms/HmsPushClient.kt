/*
 * Implements IPushClient on top of the HMS push SDK. initContext must be called first, because
 * register and unRegister do nothing while no context is stored. Each of them starts a background
 * thread. The thread reads the app id from the AGConnect config and then gets or deletes the "HCM"
 * token. It reports the outcome through UnifiedPushDispatcher with command 2021 for register or
 * 2022 for unregister, using status 200 on success or 400 with the exception message. Finally it
 * calls UnifiedPush.bind with the token, or with null.
 */
package com.drarezo.push.hms

import android.content.Context
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.drarezo.push.core.IPushClient
import com.drarezo.push.core.PushConfig
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher

/**
 * 语言: Kotlin
 * 描述:
 * EMUI 华为
 */
class HmsPushClient : IPushClient {
    private var mContext: Context? = null
    private var mConfig: PushConfig? = null
    private var mAccount: String? = null
    override fun getName(): String? {
        return "EMUI"
    }

    override fun isOem(): Boolean {
        return true
    }

    override fun isSupport(context: Context): Boolean {
        return super.isSupport(context)
    }

    override fun initContext(context: Context, config: PushConfig) {
        // The application context is stored rather than the caller's context, so the worker
        // threads never hold on to an Activity.
        mContext = context.applicationContext
        mConfig = config
    }

    override fun register(account: String, token: String?, lang: String?) {
        // The account is recorded even when no context is set and no thread starts.
        mAccount = account
        mContext?.let {
            RegisterThread(it).start() }

    }

    override fun unRegister() {
        mContext?.let {
            UnregisterThread(it).start()
        }
    }

    override fun getAccount(): String? {
        return mAccount
    }

    override fun addTag(tag: String) {

    }

    override fun bindAlias(alias: String) {

    }

    override fun deleteTag(tag: String) {
    }

    override fun getToken(): String? {
        return super.getToken()
    }

    override fun unBindAlias(alias: String) {

    }

    private class RegisterThread(private val context: Context) : Thread() {
        override fun run() {
            try {
                val appId =
                    AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                // The token request blocks, which is why this runs on its own thread instead of
                // the caller's.
                val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
                UnifiedPushDispatcher.dispatchCommandResult(
                    context,
                    2021,
                    200,
                    token,
                    null,
                    null
                )
                // The same token handling is repeated in HmsPushService.onNewToken when HMS
                // delivers a token later.
                UnifiedPush.bind(token)
            } catch (e: Exception) {
                // Any exception, such as a config lookup or token failure, is reported as status
                // 400 carrying the exception message, and the binding is cleared.
                UnifiedPushDispatcher.dispatchCommandResult(
                    context,
                    2021,
                    400,
                    null,
                    null,
                    e.message
                )
                UnifiedPush.bind(null)
            }
        }
    }

    private class UnregisterThread(private val context: Context) : Thread() {
        override fun run() {
            try {
                val appId =
                    AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                HmsInstanceId.getInstance(context).deleteToken(appId, "HCM")
                UnifiedPushDispatcher.dispatchCommandResult(
                    context,
                    2022,
                    200,
                    null,
                    null,
                    null
                )
            } catch (e: Exception) {
                UnifiedPushDispatcher.dispatchCommandResult(
                    context,
                    2022,
                    400,
                    null,
                    null,
                    e.message
                )
            } finally {
                // Runs after either dispatch, so the binding is cleared whether or not the
                // deletion succeeded.
                UnifiedPush.bind(null)
            }
        }
    }
}
