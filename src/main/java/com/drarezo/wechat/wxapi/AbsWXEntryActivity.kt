/*
 * Base activity that receives WeChat open SDK callbacks. onCreate builds and registers the API for
 * the subclass's app id and passes the launching intent to handleIntent, and onNewIntent does the
 * same for later intents.
 */
package com.drarezo.wechat.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import pay.third.helper.ThirdPayHelper

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Locale
import java.util.UUID

abstract class AbsWXEntryActivity : Activity(), IWXAPIEventHandler {

    lateinit var mWxApi: IWXAPI

    abstract fun getAppId(): String

    /**
     * Joins the entries in the map's own iteration order, so {a=1, b=2} with secret s gives
     * a=1&b=2&key=s. It then HMACs that string keyed by the secret and uppercases the result.
     */
    fun calculateSign(params: Map<String, String>, wxAppSecret: String): String? {
        val keys = params.keys.iterator()
        val stringBuilder = StringBuilder()
        while (keys.hasNext()) {
            val key = keys.next()
            stringBuilder.append(key).append("=").append(params[key]).append("&")
        }
        val stringSignTemp = stringBuilder.append("key=").append(wxAppSecret).toString()
        val sign = ThirdPayHelper.HMACSHA256(stringSignTemp.toByteArray(), wxAppSecret.toByteArray())
        return sign.uppercase(Locale.getDefault())
    }

    /**
     * A UUID string has 36 characters; removing its four dashes leaves 32 hex characters.
     */
    fun getRandomStr(): String {
        val uuid = UUID.randomUUID().toString()
        val randomStr = uuid.replace("-", "")
        return if (randomStr.length > 32) randomStr.substring(0, 31) else randomStr
    }

    open fun handleIntent(intent: Intent) {
        mWxApi.handleIntent(intent, this)
    }

    /**
     * mWxApi must be assigned before handleIntent runs, because handleIntent reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWxApi = WXAPIFactory.createWXAPI(this, getAppId())
        mWxApi.registerApp(getAppId())

        val intent = intent
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

}
