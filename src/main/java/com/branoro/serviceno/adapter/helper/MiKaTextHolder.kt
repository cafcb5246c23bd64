/*
 * Turns a push message's answer data into plain text. It returns the "text" field, and for type
 * "TL" it first adds a "\n- title" line for each list entry and then one for each button, so text
 * "Pick" with list titles A and B gives "Pick\n- A\n- B". With no answer data it returns an empty
 * string.
 */
package com.branoro.serviceno.adapter.helper

import app.util.data.forEachOfType
import com.branoro.serviceno.info.ServicePushInfo
import org.json.JSONObject
import h.i0.u0.chat.TextChatHolder

class MiKaTextHolder : TextChatHolder() {

    override fun getLocalizedContent(message: ServicePushInfo): String {
        val info = message.serviceMikaInfo?.answerData
        if (info != null) {
            var text = info.optString("text")
            val type = info.optString("type")
            when (type) {
                "TL" -> {
                    info.optJSONArray("list")?.forEachOfType(JSONObject::class.java) {
                        text += "\n- ${it.optString("title")}"
                    }
                    info.optJSONArray("buttons")?.forEachOfType(JSONObject::class.java) {
                        text += "\n- ${it.optString("title")}"
                    }
                }
            }
            return text
        }
        return ""
    }
}
