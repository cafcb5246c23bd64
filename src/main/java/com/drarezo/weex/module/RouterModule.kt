/*
 * Lets Weex script route by path. "web" opens a URL and "h5" opens a module by identifier. The
 * "mail." paths send mail, open the list or open one message. A missing url or identifier, or an
 * unknown module, is sent to the callback as an error with a localized hint. Most successful
 * routes report success, but "web" reports nothing. Unknown paths do nothing.
 */
package com.drarezo.weex.module

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.drarezo.log.MLog
import com.drarezo.mail.MailAuthException
import com.drarezo.weex.UNKNOWN_WX_ERROR_RESULT
import com.drarezo.weex.WXErrorResult
import com.drarezo.weex.WXSuccessResult
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.utils.MailUtil
import com.branoro.web.WebAidlManger
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class RouterModule : WXModule() {


    @JSMethod(uiThread = true)
    fun jump(path: String?, params: JSONObject?, jsCallback: JSCallback?) {
        // Returns silently, so the callback gets no reply.
        if (mWXSDKInstance?.context == null) {
            return
        }

        MLog.i("weex routerModule jump: $path , params:$params")

        try {
            when (path) {
                "web" -> {
                    val url = params?.getString("url")
                    // isEmpty is true for null and "", so a missing params or key stops here,
                    // which is what makes url!! hold.
                    if (TextUtils.isEmpty(url)) {
                        if (jsCallback != null) {
                            val errorHint = mWXSDKInstance.context.getString(R.string.mc_hit_url_empty)
                            jsCallback.invoke(WXErrorResult(errorHint))
                        }
                        return
                    }
                    WebHelper.intent(mWXSDKInstance.context)
                            .from(From.WEB)
                            .url(url!!)
                            .start()
                }
                "h5" -> {
                    val moduleId = params?.getString("identifier")
                    if (TextUtils.isEmpty(moduleId)) {
                        if (jsCallback != null) {
                            val errorHint = mWXSDKInstance.context.getString(com.branoro.wrap.R.string.tips_module_id_null)
                            jsCallback.invoke(WXErrorResult(errorHint))
                        }
                        return
                    }
                    // A non-empty identifier must still resolve to a known module; otherwise the
                    // same hint as for an empty one is sent.
                    if (WebAidlManger.getInterface().iModule.queryForIdentifier(moduleId!!) == null) {
                        if (jsCallback != null) {
                            val errorHint = mWXSDKInstance.context.getString(com.branoro.wrap.R.string.tips_module_id_null)
                            jsCallback.invoke(WXErrorResult(errorHint))
                        }
                        return
                    }

                    // The extra is wrapped under showWidgetKey and handed over as a JSON string
                    // before the module is launched.
                    if (params != null && params["extra"] != null) {
                        val extraObject = JSONObject()
                        extraObject["showWidgetKey"] = params["extra"]
                        WebAidlManger.getInterface().iPlugin.setExtra(extraObject.toString())
                    }

                    WebHelper.intent(mWXSDKInstance.context)
                            .identifier(moduleId!!)
                            .from(From.MAIN)
                            .start()

                    // Sent once start returns, not when the page has loaded.
                    jsCallback?.invoke(WXSuccessResult())
                }
                "mail.send" -> {
                    // With params null, name and email are both null and passed on as is.
                    val name = params?.getString("name")
                    val email = params?.getString("email")
                    MailUtil.sendMail(mWXSDKInstance.context, name, email)
                    jsCallback?.invoke(WXSuccessResult())
                }
                "mail.list" -> {
                    MailUtil.openMail(mWXSDKInstance.context)
                    jsCallback?.invoke(WXSuccessResult())
                }
                "mail.detail" -> {

                    // Own try so an auth failure reports its code and message, and any other
                    // Throwable becomes the unknown-error result; nothing from this branch reaches
                    // the outer catch.
                    try {
                        val id = params?.getString("id")
                        val accountUuid = params?.getString("accountUuid")
                        val folderName = params?.getString("folderName")

                        MailUtil.detail(mWXSDKInstance.context, id, accountUuid, folderName)
                        jsCallback?.invoke(WXSuccessResult())
                    } catch (e: MailAuthException) {//邮箱鉴权
                        e.printStackTrace()
                        if (jsCallback != null) {
                            jsCallback.invoke(WXErrorResult(e.code, e.message))
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        jsCallback?.invoke(UNKNOWN_WX_ERROR_RESULT)
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            // Exceptions from the other branches are only printed; the callback is not invoked.
            e.printStackTrace()
        }

    }


}
