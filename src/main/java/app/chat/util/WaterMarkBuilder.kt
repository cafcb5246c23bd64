package app.chat.util

import android.content.Context

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.SidManager
import com.drarezo.im.api.type.SidType
import com.branoro.utils.BuildConfigHelper
import com.branoro.bean.UserAppAccess
import com.branoro.connect.R

import app.im.manager.SidManagerAccessor

object WaterMarkBuilder {

/*
 * 聊天水印构建
 *
 * 功能：
 * 1. 根据会话类型（单聊/群聊）生成不同的水印文本
 * 2. 会话水印和图片水印根据用户配置决定是否添加
 *
 * 水印格式：
 * - 单聊：发送者名字(发送者ID) to 接收者名字(接收者ID)   应用名字
 * - 群聊：发送者名字(发送者ID)   应用名字
 *
 * 配置要求：
 * - 会话水印需要 hasBGWaterMark，图片水印需要 hasImageWaterMark
 */

/**
 * 构建 SID（会话ID）对应的水印文本
 * 根据会话类型（单聊/群聊）生成不同格式的水印
 *
 * @param context 上下文
 * @param sid 会话 ID
 * @param fromId 发送者 ID
 * @param fromName 发送者名字
 * @param receiverName 接收者名字（单聊时使用）
 * @return 水印文本，如果不需要水印或会话既非单聊也非群聊则返回空字符串
 */
@JvmStatic
fun buildSidWaterMark(context: Context, sid: String, fromId: String, fromName: String?, receiverName: String?): String {
    // 检查用户配置，如果不需要背景水印则返回空
    if (!UserAppAccess.hasBGWaterMark()) {
        // An empty string means no watermark should be drawn.
        return ""
    }

    // 获取会话类型
    val sidManager: SidManager = SidManagerAccessor.getSidManager()
    // The type depends on the cross-domain appkey and the client appkey, not only on the sid.
    val sidType = sidManager.getType(sid, SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid), MIMClient.getAppKey())

    // 获取应用名字
    val app = context.getString(R.string.connect)

    // 根据会话类型生成不同格式的水印
    if (sidType == SidType.CONTACT) {
        // 单聊：显示发送者和接收者信息
        val toId = sidManager.getToId(sid, BuildConfigHelper.sidDelimiter())
        // Example: fromName "Ann", fromId "a1", receiverName null, toId "b2" gives "Ann(a1) to
        // (b2)   " plus the app name. A null fromName prints as "null".
        return (fromName + "(" + fromId + ") to "
                + (if (receiverName == null) "" else receiverName) + "(" + toId + ")   " + app)
    } else if (sidType == SidType.GROUPCHAT) {
        // 群聊：只显示发送者信息
        return fromName + "(" + fromId + ")   " + app
    }
    // Session types other than contact and group chat get no watermark.
    return ""
}

/**
 * 构建图片水印文本
 *
 * @param context 上下文
 * @param fromId 发送者 ID
 * @param fromName 发送者名字
 * @return 图片水印文本，如果不需要水印则返回空字符串
 */
@JvmStatic
fun buildImageWaterMark(context: Context, fromId: String, fromName: String?): String {
    // 检查用户配置，如果不需要图片水印则返回空
    if (!UserAppAccess.hasImageWaterMark()) {
        // Image watermark depends only on hasImageWaterMark, independent of the background
        // setting.
        return ""
    }

    // 获取应用名字
    val app = context.getString(R.string.connect)

    // 生成图片水印：发送者名字(发送者ID)   应用名字
    return fromName + "(" + fromId + ")   " + app
}

/**
 * 构建文本水印文本
 *
 * @param context 上下文
 * @param fromId 发送者 ID
 * @param fromName 发送者名字
 * @return 文本水印文本
 */
@JvmStatic
fun buildTextWaterMark(context: Context, fromId: String, fromName: String?): String {
    // 获取应用名字
    val app = context.getString(R.string.connect)

    // 生成文本水印：发送者名字(发送者ID)   应用名字
    return fromName + "(" + fromId + ")   " + app
}

/**
 * 构建默认水印文本
 *
 * @param context 上下文
 * @param fromId 发送者 ID
 * @param fromName 发送者名字
 * @return 默认水印文本
 */
@JvmStatic
fun buildDefaultWaterMark(context: Context, fromId: String, fromName: String?): String {
    // 获取应用名字
    val app = context.getString(R.string.connect)

    // 生成默认水印：发送者名字(发送者ID)   应用名字
    return fromName + "(" + fromId + ")   " + app
}
}
