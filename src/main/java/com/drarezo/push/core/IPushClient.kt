package com.drarezo.push.core

import android.content.Context

/**
 * 推送客户端接口
 */
interface IPushClient {
    /**
     * 注册
     */
    fun register(account: String, token: String? = null, lang: String? = null)

    /**
     * 注销
     */
    fun unRegister()

    /**
     * 获取Token
     */
    fun getToken(): String? = null

    /**
     * 初始化Client
     */
    fun initContext(context: Context, config: PushConfig)

    /**
     * 设置alias
     */
    fun bindAlias(alias: String)

    /**
     * 取消alias
     */
    fun unBindAlias(alias: String)

    /**
     * 添加Tag
     */
    fun addTag(tag: String)

    /**
     * 删除Tag
     */
    fun deleteTag(tag:String)

    /**
     * 是否支持该品牌手机
     */
    fun isSupport(context: Context): Boolean = true

    /**
     * 是否使用OEM推送
     */
    fun isOem() = false

    /**
     * 获取用户账号标识
     */
    fun getAccount(): String? = null

    /**
     * app名称
     */
    fun getName(): String? = null
}
