/*
 * Base for one message's content: inflateInto places a content layout in a parent and records the
 * views, then subclasses override bind to fill them and fire the listeners.
 */
package h.i0.u0.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo

/**
 * 实际的 holder
 */
open class ChatItemHolder {
    /**
     * Assigned only in inflateInto; calling bind before inflateInto makes the first read throw.
     */
    lateinit var itemView: View

    /** The view a message's popup menu drops down from: the bubble. */
    @JvmField
    var anchorView: View? = null

    /**
     * Subclasses decide when these fire; ImageChatHolder passes the tapped view, the message and a
     * null type.
     */
    var clickListener: ((view: View, message: ServicePushInfo?, type: ServiceMessageInfo?) -> Unit)? = null
    var longClickListener: ((view: View, message: ServicePushInfo?, type: ServiceMessageInfo?) -> Unit)? = null

    open fun bind(message: ServicePushInfo?, serviceInfo: ServiceInfo?, mikaBlank: Boolean) {
    }

    fun inflateInto(parent: ViewGroup, @LayoutRes layoutId: Int): ChatItemHolder {

        // With attachToRoot true, inflate returns parent itself, so itemView and anchorView both
        // become the parent and findViewById searches the content just added to it.
        val inflate = LayoutInflater.from(parent.context).inflate(layoutId, parent, true)
        this.itemView = inflate
        this.anchorView = inflate
        return this
    }

}
