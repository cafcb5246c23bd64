/*
 * Binds a chat row that shows the answer text as a title, a vertical list built from the answer's
 * "list" entries, and an OK button. The button passes taps to the inherited click listener, and
 * its background changes with the message's read state. Every failure inside binding is caught and
 * logged, so a bad payload leaves the row partly bound instead of crashing the list.
 */
package com.branoro.serviceno.adapter.helper

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.data.forEachOfType
import com.drarezo.log.MLog
import com.branoro.serviceno.R
import com.branoro.serviceno.adapter.MikaTlbAdapter
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo
import org.json.JSONObject
import h.i0.u0.chat.ChatItemHolder

class MikaTLBHolder : ChatItemHolder() {
    override fun bind(message: ServicePushInfo?, serviceInfo: ServiceInfo?, isSelf: Boolean) {
        super.bind(message, serviceInfo, isSelf)
        try {
            val data = message?.getServiceMikaInfo()?.answerData
            // With no message or no answer data, the row's views stay as they were.
            if (message == null || data == null) {
                return
            }
            val text: String = data.optString("text")

            try {
                itemView.findViewById<TextView>(R.id.title).text = text
                itemView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.div).visibility = View.VISIBLE
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.title).visibility = View.GONE
                itemView.findViewById<View>(R.id.div).visibility = View.GONE
            }

            itemView.findViewById<RecyclerView>(R.id.content).layoutManager = LinearLayoutManager(itemView.context)
            val list = mutableListOf<JSONObject>()
            data.optJSONArray("list")?.forEachOfType(JSONObject::class.java) {
                list.add(it)
            }
            // A new adapter is built on every bind from the entries collected above.
            itemView.findViewById<RecyclerView>(R.id.content).adapter = MikaTlbAdapter(list)

            itemView.findViewById<Button>(R.id.mika_btn_ok).setOnClickListener {
                // The tap passes the whole message and no single sub-item, so the third argument
                // is null.
                clickListener?.invoke(it, message, null)
            }

            if (message.isRead) {
                itemView.findViewById<Button>(R.id.mika_btn_ok).setBackgroundResource(R.drawable.`sn_chat_send_btn_unable`)
            } else {
                itemView.findViewById<Button>(R.id.mika_btn_ok).setBackgroundResource(R.drawable.`sn_chat_send_btn`)
            }
        } catch (e: Exception) {
            MLog.e(e)
        }
    }
}
