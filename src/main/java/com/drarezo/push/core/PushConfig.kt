/*
 * Holds the settings a push client is initialised with: a required server url and secret, plus an
 * optional icon, channel, extras, HTTP client builder, vendor keys, and IM host and port. The
 * nested Builder collects values through chained setters, and build copies them into a new config.
 * All properties stay mutable after the config is built.
 */
package com.drarezo.push.core

import okhttp3.OkHttpClient

/**
 * Client初始化配置
 */
class PushConfig private constructor(val url: String, val secret: String) {

    var icon: String? = null
    var extras: Map<String, Any?>? = null
    var channelId: String? = null
    /**
     * Builder never sets account, imToken or model. They stay null until code assigns them on the
     * built config.
     */
    var account: String? = null

    var okHttpClientBuilder: OkHttpClient.Builder? = null
    var oppoAppKey: String? = null
    var oppoAppSecret: String? = null
    var xiaomiAppId: String? = null
    var xiaomiAppKey: String? = null
    var jpushAppKey: String? = null
    var meizuAppKey: String? = null
    var meizuAppId: String? = null
    var imHost: String? = null
    var appKey: String? = null

    /**
     * Defaults to 80 both here and in Builder, so a config built without setImPort still has port
     * 80.
     */
    var imPort: Int = 80
    var imToken: String? = null
    var model: String? = null

    class Builder {
        private var mUrl: String? = null
        private var mSecret: String? = null
        private var mChannelId: String? = null
        private var mIcon: String? = null
        private var mExtras: Map<String, Any?>? = null
        private var mOkHttpClientBuilder: OkHttpClient.Builder? = null
        private var mXiaomiAppId: String? = null
        private var mXiaomiAppKey: String? = null
        private var mOppoAppKey: String? = null
        private var mOppoAppSecret: String? = null
        private var mJpushAppKey: String? = null
        private var mImPort: Int = 80
        private var mImHost: String? = null
        private var mMeizuAppKey: String? = null
        private var mMeizuAppId: String? = null
        private var mAppKey: String? = null

        /**
         * setUrl and setSecret must both be called before build; every other setter is optional.
         */
        fun setUrl(url: String): Builder {
            this.mUrl = url
            return this
        }

        fun setSecret(secret: String): Builder {
            this.mSecret = secret
            return this
        }

        fun setChannelId(channelId: String): Builder {
            this.mChannelId = channelId
            return this
        }

        fun setIcon(icon: String): Builder {
            this.mIcon = icon
            return this
        }

        fun setExtras(extras: Map<String, Any?>?): Builder {
            this.mExtras = extras
            return this
        }

        fun setOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder): Builder {
            this.mOkHttpClientBuilder = okHttpClientBuilder
            return this
        }

        fun setXiaomiAppId(xiaomiAppId: String): Builder {
            this.mXiaomiAppId = xiaomiAppId
            return this
        }

        fun setXiaomiAppKey(xiaomiAppKey: String): Builder {
            this.mXiaomiAppKey = xiaomiAppKey
            return this
        }

        fun setOppoAppKey(oppoAppKey: String): Builder {
            this.mOppoAppKey = oppoAppKey
            return this
        }

        fun setOppoAppSecret(oppoAppSecret: String): Builder {
            this.mOppoAppSecret = oppoAppSecret
            return this
        }

        fun setJpushAppKey(jpushAppKey: String): Builder {
            this.mJpushAppKey = jpushAppKey
            return this
        }

        fun setImPort(port: Int): Builder {
            this.mImPort = port
            return this
        }

        fun setImHost(host: String): Builder {
            this.mImHost = host
            return this
        }

        fun setMeizuAppKey(meizuAppKey: String): Builder {
            this.mMeizuAppKey = meizuAppKey
            return this
        }

        fun setMeizuAppId(meizuAppId: String): Builder {
            this.mMeizuAppId = meizuAppId
            return this
        }

        /**
         * Stored as appKey on the config, separate from the vendor-specific keys set by the other
         * setters.
         */
        fun setAppKey(appkey: String): Builder {
            this.mAppKey = appkey
            return this
        }
        /**
         * The !! on mUrl and mSecret throws NullPointerException when either setter was skipped,
         * so no config exists without both values.
         */
        fun build(): PushConfig {
            // Values are assigned once at build time, so later setter calls on this Builder do not
            // change a config already built. The extras map and the OkHttp builder are assigned by
            // reference, so both objects are shared rather than copied.
            return PushConfig(mUrl!!, mSecret!!).apply {
                channelId = mChannelId
                icon = mIcon
                okHttpClientBuilder = mOkHttpClientBuilder
                oppoAppKey = mOppoAppKey
                oppoAppSecret = mOppoAppSecret
                xiaomiAppId = mXiaomiAppId
                xiaomiAppKey = mXiaomiAppKey
                jpushAppKey = mJpushAppKey
                imHost = mImHost
                imPort = mImPort
                appKey = mAppKey
                meizuAppId = mMeizuAppId
                meizuAppKey = mMeizuAppKey
                extras = mExtras
            }
        }
    }
}
