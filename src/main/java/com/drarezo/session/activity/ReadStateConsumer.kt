/*
 * Receives the loaded message on the main thread and applies it to the activity. It sets the
 * toolbar title by message sub type, then refreshes the tab titles, tab margins and both adapters.
 */
package com.drarezo.session.activity

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.branoro.connect.R
import io.reactivex.functions.Consumer

class ReadStateConsumer<T>(val activity: MessageReadStateActivityV5) : Consumer<T> {
    override fun accept(t: T) {
        // t must be an IMMessage, and any other type fails this cast.
        val message = t as IMMessage
        when (message.messageSubType) {
            MessageType.SubType.MESSAGE_CHAT_BULLETIN -> {
                activity.setToolbarTitle(R.string.p_session_title_bulletin_read_state)
            }
            else -> {
                activity.setToolbarTitle(R.string.p_session_title_read_state)
            }
        }
        // Notifying the pager makes the linked TabLayout rebuild its tabs with the new counts,
        // which resets their margins. So the margin reduction is posted again.
        activity.findViewById<ViewPager>(R.id.pager)!!.adapter?.notifyDataSetChanged()
        activity.findViewById<TabLayout>(R.id.tab_layout)!!.post (ReduceMarginsRunnable(this))
        activity.unreadAdapter.setItems(activity.mUnreadList)
        activity.readAdapter.setItems(activity.mReadList)
    }
}
