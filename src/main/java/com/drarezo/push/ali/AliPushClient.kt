/*
 * Implements the IPushClient contract on top of CloudPushService from the imported push SDK.
 * initContext must run first: it stores the application context and config, initialises the SDK
 * and registers the device, and only logs the outcome. register then turns the push channel on,
 * reporting the device id or the error through UnifiedPushDispatcher and UnifiedPush. It also
 * registers each vendor channel, using config values or manifest meta-data. Alias and tag calls go
 * straight to the service, and unRegister turns the channel off and unregisters the MiPushRegister
 * and VivoRegister channels.
 */
package com.drarezo.push.ali

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.drarezo.log.MLog
import com.drarezo.push.core.IPushClient
import com.drarezo.push.core.PushConfig
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher
import app.logging.Logger2
import java.net.HttpURLConnection

class AliPushClient : IPushClient {
    /**
     * Stored by register even when mContext is null, and returned by getAccount.
     */
    private var mAccount: String? = null
    /**
     * Set by initContext. While it is null, register only stores the account, and unRegister runs
     * only the VivoRegister call.
     */
    private var mContext: Context? = null
    private var mConfig: PushConfig? = null

    /**
     * getToken, isOem and isSupport keep the interface's default behaviour.
     */
    override fun getToken(): String? = super.getToken()

    override fun getName(): String = "ALIYUN"

    override fun isOem(): Boolean {
        return super.isOem()
    }

    override fun isSupport(context: Context): Boolean {
        return super.isSupport(context)
    }

    /**
     * Keeps the application context rather than the caller's, then initialises the SDK before
     * fetching the service and registering. The registration result only reaches InitCallback's
     * log.
     */
    override fun initContext(context: Context, config: PushConfig) {
        mContext = context.applicationContext
        mConfig = config
        PushServiceFactory.init(mContext)
        val cloudPushService: CloudPushService = PushServiceFactory.getCloudPushService()
        cloudPushService.setLogLevel(2)
        val callback = InitCallback()
        cloudPushService.register(mContext, callback)
    }

    override fun register(account: String, token: String?, lang: String?) {
        mAccount = account
        mContext?.let {
            val service = PushServiceFactory.getCloudPushService()
            val callback: CommonCallback =
                TurnOnChannelCallback(it, service)
            // The channel result arrives later in TurnOnChannelCallback, and the vendor
            // registrations below run without waiting for it.
            service.turnOnPushChannel(callback)

            // Each vendor block prefers the config pair. If either value is empty, both are read
            // again from manifest meta-data, with the prefix removed and the value trimmed, so a
            // stored "MI-12345" becomes "12345". Registration happens only when both values end up
            // non-empty. Any exception, such as calling getString on a missing meta-data bundle,
            // is caught and logged so later channels still register.
            runCatching {
                var appId = mConfig?.xiaomiAppId
                var appKey = mConfig?.xiaomiAppKey
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    val applicationInfo = it.packageManager.getApplicationInfo(
                        it.packageName,
                        PackageManager.GET_META_DATA
                    )
                    appId = applicationInfo.metaData.getString(MI_PUSH_APP_ID)?.removePrefix("MI-")?.trim()
                    appKey = applicationInfo.metaData.getString(MI_PUSH_APP_KEY)?.removePrefix("MI-")?.trim()
                }
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                    MiPushRegister.register(mContext, appId, appKey)
                }
            }.onFailure { e ->
                Logger2.errorWithThrowable(TAG, "AliPush register xiaomi error", e)
            }

            // Same pattern with the OP- prefix. appId comes from oppoAppKey or OPPO_PUSH_APP_KEY,
            // and appKey from oppoAppSecret or OPPO_PUSH_APP_SECRET.
            runCatching {
                var appId = mConfig?.oppoAppKey
                var appKey = mConfig?.oppoAppSecret
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    val applicationInfo = it.packageManager.getApplicationInfo(
                        it.packageName,
                        PackageManager.GET_META_DATA
                    )
                    appKey = applicationInfo.metaData.getString(OPPO_PUSH_APP_SECRET)?.removePrefix("OP-")?.trim()
                    appId = applicationInfo.metaData.getString(OPPO_PUSH_APP_KEY)?.removePrefix("OP-")?.trim()
                }
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                    OppoRegister.register(mContext, appId, appKey)
                }
            }.onFailure { e ->
                Logger2.errorWithThrowable(TAG, "AliPush register oppo error", e)
            }

            // HuaWeiRegister and VivoRegister run without runCatching and without config, so an
            // exception here ends register before the MeizuRegister and HonorRegister steps.
            HuaWeiRegister.register(mContext as Application)

            VivoRegister.register(mContext)

            runCatching {
                var appId = mConfig?.meizuAppId
                var appKey = mConfig?.meizuAppKey
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    val applicationInfo = it.packageManager.getApplicationInfo(
                        it.packageName,
                        PackageManager.GET_META_DATA
                    )
                    appId = applicationInfo.metaData.getString(MZ_PUSH_APP_ID)?.removePrefix("MZ-")?.trim()
                    appKey = applicationInfo.metaData.getString(MZ_PUSH_APP_KEY)?.removePrefix("MZ-")?.trim()
                }
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                    MeizuRegister.register(
                        mContext,
                        appId,
                        appKey
                    )
                }
            }.onFailure { e ->
                Logger2.errorWithThrowable(TAG, "AliPush register mz error", e)
            }

            // HonorRegister is called only when the stored context is an Application instance.
            if (mContext is Application) {
                //荣耀平台注册参数封装
                //bundle模块
                HonorRegister.registerBundle((mContext as Application), true)
            }
        }
    }

    /**
     * The null callback means the result of adding or removing the alias is never observed.
     */
    override fun bindAlias(alias: String) {
        val service = PushServiceFactory.getCloudPushService()
        service.addAlias(alias, null)
    }

    override fun unBindAlias(alias: String) {
        val service = PushServiceFactory.getCloudPushService()
        service.removeAlias(alias, null)
    }

    /**
     * Turning the channel off reports through TurnOffChannelCallback. VivoRegister.unregister runs
     * even without a context, and runCatching discards any exception it throws.
     */
    override fun unRegister() {
        mContext?.let {
            val service = PushServiceFactory.getCloudPushService()
            service.turnOffPushChannel(
                TurnOffChannelCallback(
                    it
                )
            )
            MiPushRegister.unregister(mContext)
        }
        runCatching { VivoRegister.unregister() }
    }

    /**
     * Wraps the single tag in a one-element array and passes it with the target value 1 and a null
     * alias and callback. deleteTag mirrors this with unbindTag.
     */
    override fun addTag(tag: String) {
        val service = PushServiceFactory.getCloudPushService()
        val tagArr = arrayOf(tag)
        service.bindTag(1, tagArr, null, null)
    }

    override fun deleteTag(tag: String) {
        val service = PushServiceFactory.getCloudPushService()
        val tagArr = arrayOf(tag)
        service.unbindTag(1, tagArr, null, null)
    }

    override fun getAccount(): String? {
        return mAccount
    }

    /**
     * Only logs the initial registration result: the response on success, or the error code and
     * message on failure.
     */
    private class InitCallback : CommonCallback {
        override fun onSuccess(pResponse: String?) {
            Logger2.info(TAG, pResponse ?: "")
        }

        override fun onFailed(pErrorCode: String?, pErrorMessage: String?) {
            Logger2.error(
                TAG, "errorCode:" + pErrorCode + ",errorMessage:" + pErrorMessage
            )
        }
    }

    /**
     * Holds the service so onSuccess can read deviceId. It sends that id as the token under
     * command 2021 with HTTP_OK, then binds the same id in UnifiedPush.
     */
    private class TurnOnChannelCallback internal constructor(
        private val context: Context,
        private val service: CloudPushService
    ) : CommonCallback {
        override fun onSuccess(pResponse: String?) {
            UnifiedPushDispatcher.dispatchCommandResult(
                context,
                2021,
                HttpURLConnection.HTTP_OK,
                service.deviceId,
                null,
                null
            )
            UnifiedPush.bind(service.deviceId)
            MLog.i("AliPush deviceId:" + service.deviceId)
        }

        override fun onFailed(pErrorCode: String?, pErrorMessage: String?) {
            // Failure is reported as HTTP_BAD_REQUEST with a null token and the error message,
            // and any binding is cleared.
            UnifiedPushDispatcher.dispatchCommandResult(
                context,
                2021,
                HttpURLConnection.HTTP_BAD_REQUEST,
                null,
                null,
                pErrorMessage
            )
            UnifiedPush.bind(null)

        }
    }

    /**
     * Reports under command 2022. Success and failure both clear the UnifiedPush binding and
     * differ only in status and error message.
     */
    private class TurnOffChannelCallback internal constructor(private val context: Context) :
        CommonCallback {
        override fun onSuccess(pResponse: String?) {
            UnifiedPushDispatcher.dispatchCommandResult(
                context,
                2022,
                HttpURLConnection.HTTP_OK,
                null,
                null,
                null
            )
            UnifiedPush.bind(null)
        }

        override fun onFailed(pErrorCode: String?, pErrorMessage: String?) {
            // As with turn-on failure, a turn-off failure is reported as HTTP_BAD_REQUEST.
            UnifiedPushDispatcher.dispatchCommandResult(
                context,
                2022,
                HttpURLConnection.HTTP_BAD_REQUEST,
                null,
                null,
                pErrorMessage
            )
            UnifiedPush.bind(null)
        }
    }

    /**
     * Manifest meta-data keys that register reads when the PushConfig values for a vendor are
     * missing.
     */
    companion object {
        private const val TAG = "AliPushClient"
        const val MI_PUSH_APP_ID = "MI_PUSH_APP_ID"
        const val MI_PUSH_APP_KEY = "MI_PUSH_APP_KEY"
        const val MZ_PUSH_APP_ID = "MZ_PUSH_APP_ID"
        const val MZ_PUSH_APP_KEY = "MZ_PUSH_APP_KEY"
        const val OPPO_PUSH_APP_KEY = "OPPO_PUSH_APP_KEY"
        const val OPPO_PUSH_APP_SECRET = "OPPO_PUSH_APP_SECRET"
    }
}
