/*
 * Builds the RecyclerView holder for one view type from ChatTypeResolver. Callers set the parent,
 * the item type and optionally a recycled pool through chained setters, then call createHolder. It
 * inflates an outer layout and, for bubble types, inflates a content ChatItemHolder into
 * R.id.bubble_layout and hands it to the holder. Nothing resets the stored state, so a reused
 * factory keeps its last parent, type and pool until they are set again.
 */
package h.i0.u0.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.branoro.serviceno.R
import com.branoro.serviceno.adapter.helper.MiKaTextHolder
import com.branoro.serviceno.adapter.helper.MikaTLBHolder
import com.branoro.serviceno.adapter.helper.MultiViewHolder
import com.branoro.serviceno.adapter.helper.SNChatViewHolder
import com.branoro.serviceno.adapter.helper.SingleViewHolder
import com.branoro.serviceno.adapter.helper.ToDoViewHolder
import com.drarezo.session.widget.ChatBubbleLayout
import kotlin.math.abs

/**
 * 构建实际的 ViewHolder itemView
 */
class ChatViewHolderFactory {
    /**
     * Starts at 0, which no branch matches, so an unset type falls to the notice layout.
     */
    private var itemType: Int = 0
    private var parent: ViewGroup? = null

    /**
     * Only passed on for type 10, and it stays null unless setRecycledPool is called.
     */
    private var recycledPool: RecyclerView.RecycledViewPool? = null

    fun setRecycledPool(recycledPool: RecyclerView.RecycledViewPool?): ChatViewHolderFactory {
        this.recycledPool = recycledPool
        return this
    }

    fun createHolder(): SNChatViewHolder {
        // setParent must run first; the !! throws while parent is still null.
        val context = parent!!.getContext()
        val inflater = LayoutInflater.from(context)
        val viewHolder: SNChatViewHolder
        when {
            // Covers both signs: positive types use the left cell and negative ones the right, so
            // a received text 100 goes left and a sent text -100 goes right.
            abs(itemType) >= 100 -> {
                // attachToRoot is false because RecyclerView attaches item views itself, and a
                // view that already has a parent cannot be added again.
                viewHolder = SNChatViewHolder(
                    inflater.inflate(
                        if (itemType > 0) R.layout.sn_chat_list_left_cell_item else R.layout.sn_chat_list_right_cell_item,
                        parent,
                        false
                    )
                )

                // Any other magnitude of 100 or more, e.g. 102, gets UnknownChatHolder in the text
                // layout.
                val contentHolder = when (itemType) {
                    100, -100 -> TextChatHolder().apply { inflateInto(viewHolder.itemView.findViewById<ChatBubbleLayout>(R.id.bubble_layout), R.layout.sn_chat_text_content) }
                    101, -101 -> ImageChatHolder().apply { inflateInto(viewHolder.itemView.findViewById<ChatBubbleLayout>(R.id.bubble_layout), R.layout.sn_chat_image_content) }
                    else -> UnknownChatHolder().apply { inflateInto(viewHolder.itemView.findViewById<ChatBubbleLayout>(R.id.bubble_layout), R.layout.sn_chat_text_content) }
                }
                viewHolder.setContentHolder(contentHolder)

            }
            // 99 and the else branch both give a plain SNChatViewHolder on the notice layout with
            // no content holder.
            itemType == 99 -> {
                viewHolder = SNChatViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_notice_item,
                        parent,
                        false
                    )
                )

            }
            itemType == 10 -> {
                viewHolder = MultiViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_multi_item,
                        parent,
                        false
                    ), recycledPool
                )

            }
            itemType == 1 -> {
                viewHolder = SingleViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_single_item,
                        parent,
                        false
                    )
                )

            }
            itemType == 3 -> {
                viewHolder = ToDoViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_todo_item,
                        parent,
                        false
                    )
                )

            }
            // These use the left cell whatever the direction; ChatTypeResolver returns
            // message.itemType unchanged for MIKA messages, so such values reach these branches,
            // with 11 and 12 sharing MiKaTextHolder.
            itemType == 11 || itemType == 12 -> {
                viewHolder = SNChatViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_list_left_cell_item,
                        parent, false
                    )
                )
                viewHolder.setContentHolder(
                    MiKaTextHolder().apply {
                        inflateInto(
                            viewHolder.itemView.findViewById<ChatBubbleLayout>(R.id.bubble_layout),
                            R.layout.sn_chat_text_content
                        )
                    }
                )
            }
            // MikaImageHolder reuses the image content layout and changes only where the URL comes
            // from.
            itemType == 13 -> {
                viewHolder = SNChatViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_list_left_cell_item,
                        parent, false
                    )
                )
                viewHolder.setContentHolder(
                    MikaImageHolder().apply {
                        inflateInto(
                            viewHolder.itemView.findViewById<ChatBubbleLayout>(R.id.bubble_layout),
                            R.layout.sn_chat_image_content
                        )
                    }
                )
            }
            itemType == 14 -> {
                viewHolder = SNChatViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_list_left_cell_item,
                        parent, false
                    )
                )
                viewHolder.setContentHolder(
                    MikaTLBHolder().apply {
                        inflateInto(
                            viewHolder.itemView.findViewById<ChatBubbleLayout>(R.id.bubble_layout),
                            R.layout.sn_chat_mika_tlb_content
                        )
                    }
                )
            }
            else -> {
                // Any unmatched type, including 0 and negatives from -99 to -1, shows the notice
                // layout.
                viewHolder = SNChatViewHolder(
                    inflater.inflate(
                        R.layout.sn_chat_notice_item,
                        parent,
                        false
                    )
                )

            }
        }
        return viewHolder
    }


    /**
     * The parent supplies the context and the layout params root; it is not attached to here.
     */
    fun setParent(parent: ViewGroup): ChatViewHolderFactory {
        this.parent = parent
        return this
    }

    fun setItemType(itemType: Int): ChatViewHolderFactory {
        this.itemType = itemType
        return this
    }

}
