/*
 * Adapts the OPPO PushManager to the IPushClient interface. initContext must run first. It stores
 * the application context and config, and it resolves the app key and secret from the config or
 * else from manifest meta-data. register then passes these to the SDK together with an
 * OppoRegisterCallback that reports the outcome. Alias and tag calls hand single-item lists or
 * values straight to the PushManager singleton, and nothing here handles their results.
 */
package com.drarezo.push.oppo

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.heytap.mcssdk.PushManager
import com.drarezo.push.core.IPushClient
import com.drarezo.push.core.PushConfig
import com.drarezo.push.core.PushLog

/**
 * OPPO推送实现
 */
class OppoPushClient : IPushClient {
    private var mContext: Context? = null
    private var mAccount: String? = null
    private var mConfig: PushConfig? = null

    private var mAppSecret: String? = null
    private var mAppKey: String? = null

    companion object {
        /*appkey*/
        private const val OPPO_PUSH_APP_KEY = "OPPO_PUSH_APP_KEY"

        /*appSecret*/
        private const val OPPO_PUSH_APP_SECRET = "OPPO_PUSH_APP_SECRET"
    }

    override fun initContext(context: Context, config: PushConfig) {
        mContext = context.applicationContext
        mConfig = config

        try {
            mAppKey = config.oppoAppKey
            mAppSecret = config.oppoAppSecret
            // Manifest meta-data is read only when either config value is null or empty. In that
            // case both fields are overwritten from it, including a value the config did supply.
            if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
                val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val bundle = info.metaData

                // A leading "OP-" is removed and whitespace trimmed, so a meta-data value written
                // as "OP-abc " becomes "abc". A missing key leaves the field null.
                mAppSecret = bundle.getString(OPPO_PUSH_APP_SECRET)?.removePrefix("OP-")?.trim()
                mAppKey = bundle.getString(OPPO_PUSH_APP_KEY)?.removePrefix("OP-")?.trim()
            }
        } catch (e: Exception) {
            // Any failure, such as a null metaData bundle, is only logged. The key and secret keep
            // the config values already assigned.
            PushLog.i("OppoPushClient", "can't find $OPPO_PUSH_APP_KEY or $OPPO_PUSH_APP_SECRET in AndroidManifest.xml")
        }
    }

    override fun register(account: String, token: String?, lang: String?) {
        mAccount = account
        mConfig?.model = "OPPO"
        // When initContext has not run, mContext is null and registration is skipped without any
        // callback or error.
        mContext?.let {
            PushManager.getInstance().register(it, mAppKey, mAppSecret, OppoRegisterCallback(it))
        }
    }


    override fun unRegister() {
        mContext?.run {
            PushManager.getInstance().unRegister()
        }
    }

    override fun bindAlias(alias: String) {
        PushManager.getInstance().setAliases(listOf(alias))
    }

    override fun unBindAlias(alias: String) {
        PushManager.getInstance().unsetAlias(alias)
    }


    override fun addTag(tag: String) {
        PushManager.getInstance().setTags(listOf(tag))
    }


    override fun deleteTag(tag: String) {
        PushManager.getInstance().unsetTags(listOf(tag))
    }


    override fun getAccount(): String? {
        return mAccount
    }

    override fun getName(): String? {
        return "OPPO"
    }

    override fun isOem(): Boolean {
        return true
    }
}
