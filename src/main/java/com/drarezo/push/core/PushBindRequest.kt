/*
 * Carries a push bind request made of an alias, a language and one map of Android-side fields, and
 * can be sent through a Parcel. The primary constructor is private, so instances come only from
 * the nested builder or from a Parcel.
 */
package com.drarezo.push.core

import android.os.Parcel
import android.os.Parcelable

/**
 * 绑定Token请求Bean
 */
class PushBindRequest private constructor(val alias: String?, val lang: String?, val android: Map<String, Any?>?) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them: alias, lang, then the map. The map
     * here is always a new HashMap, so a rebuilt request never holds a null map.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            HashMap<String, Any>().also { source.readMap(it, PushBindRequest::class.java.classLoader) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(alias)
        dest?.writeString(lang)
        dest?.writeMap(android)
    }

    companion object CREATOR : Parcelable.Creator<PushBindRequest> {
        override fun createFromParcel(source: Parcel): PushBindRequest = PushBindRequest(source)

        override fun newArray(size: Int): Array<PushBindRequest?>  = arrayOfNulls(size)
    }

    class BindRequestBuilder(private val alias: String?, private val token: String?, private val model: String?, private val lang: String? = null) {
        private var channelId: String? = null
        private var extras: Map<String, Any?>? = null
        private var icon: String? = null
        private var curToken: String? = null

        /**
         * Extras go in first, so the fixed keys overwrite any extra with the same name. For
         * example, extras {"token": "x", "a": 1} with token "t" give token "t" and a 1. Null
         * values are still stored under their keys, and cur_token is added only when token is null
         * or empty.
         */
        fun build(): PushBindRequest = PushBindRequest(alias, lang, HashMap<String, Any?>().apply {
            extras?.run { putAll(this) }
            put("channel_id", channelId)
            put("icon", icon)
            put("token", token)
            put("model", model)
            if (token.isNullOrEmpty())
                put("cur_token", curToken)
        })

        fun setChannelId(channelId: String?): BindRequestBuilder {
            this.channelId = channelId
            return this
        }

        fun setCurToken(curToken: String?): BindRequestBuilder {
            this.curToken = curToken
            return this
        }

        fun setExtras(extras: Map<String, Any?>?): BindRequestBuilder {
            this.extras = extras
            return this
        }

        fun setIcon(icon: String?): BindRequestBuilder {
            this.icon = icon
            return this
        }
    }
}
