/*
 * Routes a URL string to a screen. Web URLs open a web page with no title bar. Any other string
 * containing "action" is first tried as JSON, and an "sms_login" action starts the SMS login
 * screen and returns. Otherwise WebHelper extracts an identifier and extras from the URL. Extras
 * are stored in PluginBean, and a page is opened by identifier only when the identifier is
 * non-empty.
 */
@file:JvmName("WebUrlOpener")

package app.chat.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.branoro.commonui.CommonApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.bean.PluginBean

import org.json.JSONObject

/**
 * URL 跳转辅助：根据 URL 类型分发到不同页面（网页、短信登录页、按标识打开的应用）
 */
fun openUrl(url: String, context: Context, mini: Boolean, title: String) {
    if (WebHelper.isWebUrl(url)) {
        WebHelper.intent(context)
                .from(From.WEB_NO_TITLE)
                .url(url)
                .shareRange(-100)
                .mini(mini)
                .start()
    } else {
        //兼容短信登录的url根据action跳转到短信登录页面
        if (url.contains("action")) {
            // Parse errors are swallowed, so a non-JSON string that merely contains "action" falls
            // through to identifier handling.
            try {
                val jsonObject = JSONObject(url)
                val action = jsonObject.opt("action")
                if ("sms_login" == action) {
                    val intent = Intent(context.packageName + ".SmsLoginActivity")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Started from the application object rather than an activity, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added above.
                    CommonApplication.getApp().startActivity(intent)
                    return
                }
            } catch (e: Exception) {
            }
        }
        val identifier = WebHelper.getIdentifierByUrl(url)
        val ext = WebHelper.getExtraByUrl(url)
        // A null ext yields null extras, which TextUtils.isEmpty treats as empty.
        val extras = ext?.optString("extras")

        //保存URL中的extras参数
        if (!TextUtils.isEmpty(extras)) {
            // Stored before the identifier check, so extras are saved even when no page is opened.
            PluginBean.getInstance(context).setExtrasStr(extras)
        }

        // With an empty identifier nothing is launched and the call ends silently.
        if (!TextUtils.isEmpty(identifier)) {
            WebHelper.intent(context)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .from(From.MAIN)
                    .title(title)
                    .shareRange(-100)
                    .identifier(identifier)
                    .mini(mini)
                    .start()
        }
    }
}
