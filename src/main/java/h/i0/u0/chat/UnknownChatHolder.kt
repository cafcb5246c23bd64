/*
 * Fills R.id.text with the fixed sn_chat_un_known_type string whatever the message holds, and sets
 * no click listeners.
 */
package h.i0.u0.chat

import com.drarezo.widget.textview.McLinkTextView
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo

/**
 * 未知消息
 */
class UnknownChatHolder : ChatItemHolder() {
    override fun bind(message: ServicePushInfo?, serviceInfo: ServiceInfo?, mikaBlank: Boolean) {
        super.bind(message, serviceInfo, mikaBlank)
        // The ?. call leaves layouts without R.id.text unchanged.
        itemView.findViewById<McLinkTextView>(R.id.text)
            ?.setText(R.string.sn_chat_un_known_type)
    }
}
