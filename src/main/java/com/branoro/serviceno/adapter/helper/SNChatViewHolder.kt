/*
 * A base row holder that passes binding and listeners on to an optional content holder. Listeners
 * reach the content holder only at the moment they are assigned, so setContentHolder must run
 * before setOnItemClick or setOnItemLongClick. A content holder set later does not receive
 * listeners that were assigned earlier.
 */
package com.branoro.serviceno.adapter.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo
import h.i0.u0.chat.ChatItemHolder

/**
 * 消息基类holder
 */
open class SNChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var helper: ChatItemHolder? = null

    open fun bindData(data: ServicePushInfo?, serviceInfo: ServiceInfo?, isSelf: Boolean) {
        // Does nothing when no content holder has been set.
        helper?.bind(data, serviceInfo, isSelf)
    }

    /**
     * 一级监听
     */
    var primaryListener: ((View, ServicePushInfo, ServiceMessageInfo?) -> Unit)? = null
        set(value) {
            field = value
            // The value becomes the current content holder's long-press listener.
            helper?.longClickListener = value as ((View, ServicePushInfo?, ServiceMessageInfo?) -> Unit)?
        }

    /**
     * 二级监听
     */
    var secondaryListener: ((View, ServicePushInfo, ServiceMessageInfo?) -> Unit)? = null
        set(value) {
            field = value
            // The value becomes the current content holder's click listener.
            helper?.clickListener = value as ((View, ServicePushInfo?, ServiceMessageInfo?) -> Unit)?
        }

    /** The content holder a popup menu is anchored to, null for rows without one. */
    val anchorHolder: ChatItemHolder?
        get() = helper

    /** Sets the content holder. */
    fun setContentHolder(holder: ChatItemHolder?) {
        helper = holder
    }

    /**
     * This is the same as assigning secondaryListener, so the content holder must already be set.
     */
    fun setOnItemClick(listener: (View, ServicePushInfo, ServiceMessageInfo?) -> Unit) {
        secondaryListener = listener
    }

    fun setOnItemLongClick(listener: (View, ServicePushInfo, ServiceMessageInfo?) -> Unit) {
        primaryListener = listener
    }
}
