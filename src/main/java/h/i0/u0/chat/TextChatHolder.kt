/*
 * Renders a message's text as HTML in R.id.text and colours text and links by direction. It
 * chooses the Japanese, English or default content from the current locale, and subclasses may
 * override getLocalizedContent to supply other text.
 */
package h.i0.u0.chat

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.TextUtils
import com.drarezo.util.ResUtils
import com.drarezo.widget.link.McLinkMovementMethod
import com.drarezo.widget.textview.McLinkTextView
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo
import java.util.Locale

/**
 * 文本消息
 */
open class TextChatHolder : ChatItemHolder() {

    override fun bind(message: ServicePushInfo?, serviceInfo: ServiceInfo?, mikaBlank: Boolean) {
        super.bind(message, serviceInfo, mikaBlank)

        // A null message clears the text so a reused view shows nothing stale.
        message?.let { info ->
            itemView.findViewById<McLinkTextView>(R.id.text)?.setTextColor(if (info.isSend) Color.WHITE else Color.BLACK)
            itemView.findViewById<McLinkTextView>(R.id.text)?.movementMethod = McLinkMovementMethod.getInstance();
            // Sent messages use white text and white links; received ones use black text with
            // links in the theme's colorPrimary.
            val primaryColor: Int = ResUtils.getAttrColor(itemView.context, R.attr.colorPrimary)
            itemView.findViewById<McLinkTextView>(R.id.text)?.setLinkColor(if (info.isSend) Color.WHITE else primaryColor)
            itemView.findViewById<McLinkTextView>(R.id.text)?.setHighlightColor(Color.TRANSPARENT)


            var text = getLocalizedContent(info)
            // HTML parsing collapses plain line breaks, so they become <br> first; double quotes
            // are swapped for single quotes.
            text = text.replace("\n", "<br>")
            text = text.replace("\"", "'")
            // The fromHtml overload that takes flags exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView.findViewById<McLinkTextView>(R.id.text)?.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)

            } else {
                itemView.findViewById<McLinkTextView>(R.id.text)?.text = Html.fromHtml(text)

            }
        } ?: itemView.findViewById<McLinkTextView>(R.id.text)?.setText("")

    }

    open fun getLocalizedContent(message: ServicePushInfo): String {
        // 1.当前语言是日语并且日语content存在返回日语
        // 2.当前语言是日语或者美国英语并且英语content存在返回英语
        // 3.否则返回content
        val language = getCurrentLocale()
        // Locale equality needs both language and country, so only ja_JP matches JAPAN and only
        // en_US matches US; e.g. en_GB, or ja_JP with both translations empty, returns content.
        return if (language == Locale.JAPAN && !TextUtils.isEmpty(message.contentJp)) {
            message.contentJp
        } else if ((language == Locale.JAPAN  || language == Locale.US) && !TextUtils.isEmpty(message.contentEn)) {
            message.contentEn
        } else {
            message.content
        }
    }

}
