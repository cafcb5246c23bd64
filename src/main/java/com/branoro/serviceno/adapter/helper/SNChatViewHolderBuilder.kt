/*
 * Builds the view holder for one chat list row from a view-type code. Codes whose absolute value
 * is 100 or more are text or image bubbles: a positive code gets the left cell layout and a
 * negative one the right cell. An inner content holder is then bound into that cell's
 * bubble_layout. Smaller codes select card, to-do and MIKA layouts, and every other code gets the
 * notice layout. Callers set parent, and optionally the view type and pool, by chaining, then call
 * build; build throws if parent was never set.
 */
package com.branoro.serviceno.adapter.helper

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branoro.serviceno.R
import kotlinx.android.synthetic.main.sn_chat_list_left_cell_item.view.*
import kotlin.math.abs

const val VIEW_TYPE_SINGLE = 0x1 /*消息卡片,单条消息*/
const val VIEW_TYPE_MULTI = 0x0A  /*消息卡片,多条消息*/
const val VIEW_TYPE_TODO = 0x3  /*待办事项*/
/**
 * The negative codes are the right-hand (sent) variants: ±0x64 is ±100 and ±0x65 is ±101, which
 * are the values getViewType returns for text and img messages.
 */
const val VIEW_TYPE_IMAGE_RIGHT = -0x65  /*图片消息 右方*/
const val VIEW_TYPE_TEXT_RIGHT = -0x64 /*纯文本消息 右方*/
const val VIEW_TYPE_IMAGE_LEFT = 0x65  /*图片消息*/
const val VIEW_TYPE_TEXT_LEFT = 0x64 /*纯文本消息*/
const val VIEW_TYPE_MIKA_T = 0x0B /*mika消息*/
const val VIEW_TYPE_MIKA_TB = 0x0C /*mika消息*/
const val VIEW_TYPE_MIKA_I = 0x0D /*mika消息*/
const val VIEW_TYPE_MIKA_TLB = 0x0E /*mika链接消息*/
const val VIEW_TYPE_MIKA_UNKNOW = 0x12/*未知类型Mika文本消息*/
const val VIEW_TYPE_MIKA_ERROR = 0x13/*错误文本消息*/
/**
 * 0x63 is 99, below 100, so build gives this code the notice layout rather than a bubble.
 */
const val VIEW_TYPE_UNKNOWN = 0x63 /*未定义消息*/

class SNChatViewHolderBuilder {
    private var parent: ViewGroup? = null
    /**
     * Left at 0 if never set, which matches no case and yields the notice layout.
     */
    private var viewType: Int = 0
    /**
     * Passed only to MultiViewHolder and may be null.
     */
    private var multiViewPool : RecyclerView.RecycledViewPool? = null

    /**
     * Each setter returns the builder so calls can be chained before build.
     */
    fun parent(parent: ViewGroup): SNChatViewHolderBuilder {
        this.parent = parent
        return this
    }

    fun viewType(viewType: Int): SNChatViewHolderBuilder {
        this.viewType = viewType
        return this
    }

    fun multiViewPool(multiViewPool: RecyclerView.RecycledViewPool?) : SNChatViewHolderBuilder{
        this.multiViewPool = multiViewPool
        return this
    }

    fun build(): SNChatViewHolder {
        val parent = parent!!
        val inflater = LayoutInflater.from(parent.context)

        val holder: SNChatViewHolder
        when {
            // For example, -101 has absolute value 101, so it gets the right cell with an
            // ImageHolder.
            abs(viewType) >= 100 -> { //text、image
                // The inflated cell is not attached to parent; parent only supplies layout params,
                // because RecyclerView attaches the row itself.
                val cell = inflater.inflate(if (viewType > 0) R.layout.sn_chat_list_left_cell_item else R.layout.sn_chat_list_right_cell_item, this.parent, false)
                holder = SNChatViewHolder(cell)
                when (viewType) {
                    VIEW_TYPE_IMAGE_RIGHT, VIEW_TYPE_IMAGE_LEFT -> {
                        val imgHolder = ImageHolder()
                        holder.setInnerHolder(imgHolder.bind(holder.itemView.bubble_layout, R.layout.sn_chat_image_content))
                    }
                    VIEW_TYPE_TEXT_RIGHT, VIEW_TYPE_TEXT_LEFT -> {
                        val txtHolder = TextHolder()
                        holder.setInnerHolder(txtHolder.bind(holder.itemView.bubble_layout, R.layout.sn_chat_text_content))
                    }
                    else -> {
                        // Any other code of 100 or more, such as 102, shows an UnknownHolder in
                        // the text content layout.
                        val defaultHolder = UnknownHolder()
                        holder.setInnerHolder(defaultHolder.bind(holder.itemView.bubble_layout, R.layout.sn_chat_text_content))
                    }
                }
            }
            else -> {
                holder = when (viewType) {
                    VIEW_TYPE_SINGLE -> {
                        val item = inflater.inflate(R.layout.sn_chat_single_item, this.parent, false)
                        SingleViewHolder(item)
                    }
                    VIEW_TYPE_MULTI -> {
                        val item = inflater.inflate(R.layout.sn_chat_multi_item, this.parent, false)
                        MultiViewHolder(item, multiViewPool)
                    }
                    VIEW_TYPE_TODO -> {
                        val item = inflater.inflate(R.layout.sn_chat_todo_item, this.parent, false)
                        ToDoViewHolder(item)
                    }
                    VIEW_TYPE_MIKA_T -> {
                        val item = inflater.inflate(R.layout.sn_chat_list_left_cell_item, this.parent, false)
                        val mika  = SNChatViewHolder(item)
                        val textH = MiKaTextHolder()
                        mika.setInnerHolder(textH.bind(mika.itemView.bubble_layout, R.layout.sn_chat_text_content))
                        mika
                    }
                    VIEW_TYPE_MIKA_TB -> {
                        // Built exactly like VIEW_TYPE_MIKA_T: a left cell holding a
                        // MiKaTextHolder.
                        val item = inflater.inflate(R.layout.sn_chat_list_left_cell_item, this.parent, false)
                        val mika  = SNChatViewHolder(item)
                        val textH = MiKaTextHolder()
                        mika.setInnerHolder(textH.bind(mika.itemView.bubble_layout, R.layout.sn_chat_text_content))
                        mika
                    }
                    VIEW_TYPE_MIKA_I -> {
                        val item = inflater.inflate(R.layout.sn_chat_list_left_cell_item, this.parent, false)
                        val mika  = SNChatViewHolder(item)
                        val imageH = MikaImageHolder()
                        mika.setInnerHolder(imageH.bind(mika.itemView.bubble_layout, R.layout.sn_chat_image_content))
                        mika
                    }
                    VIEW_TYPE_MIKA_TLB -> {
                        val item = inflater.inflate(R.layout.sn_chat_list_left_cell_item, this.parent, false)
                        val mika = SNChatViewHolder(item)
                        val holder = MikaTLBHolder()
                        mika.setInnerHolder(holder.bind(mika.itemView.bubble_layout, R.layout.sn_chat_mika_tlb_content))
                        mika
                    }
                    else -> {
                        // This covers codes such as 0, 0x12, 0x13 and 0x63, plus negative codes
                        // between -99 and -1.
                        val item = inflater.inflate(R.layout.sn_chat_notice_item, this.parent, false)
                         SNChatViewHolder(item)
                    }
                }
            }
        }
        return holder
    }


}
