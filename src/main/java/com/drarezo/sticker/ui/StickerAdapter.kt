/*
 * Binds a ListAdapter of StickerImageRender items, diffed by StickerRenderDiffCallback, to the
 * sticker item layout. Emoticon items show a drawable resource, and all other items are drawn as
 * Sticker bitmaps through StickerCore. The adapter also answers StickerItemTouch drag callbacks by
 * opening a StickerPopupWindow for the item under the drag. popupWindow is shared between these
 * callbacks, and each one dismisses the current popup before opening a new one, so at most one
 * popup is shown. Taps and long presses go to the listener fields.
 */
package com.drarezo.sticker.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.emojicon.EmojiconHandler
import com.drarezo.sticker.emojicon.Emoticon
import com.drarezo.sticker.emojicon.emoji.Emojicon
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerImageRender
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import h.f0.sticker.ui.StickerRenderDiffCallback

@NBSInstrumented
open class StickerAdapter<T>(val packageId: String) :
    ListAdapter<StickerImageRender, RecyclerView.ViewHolder>(StickerRenderDiffCallback()),
    StickerItemTouch.StickerTouchCallback where T : StickerImageRender {

    /**
     * Null when no popup is open; onDragReleased dismisses the popup and clears this field.
     */
    var popupWindow: StickerPopupWindow? = null
    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null

    private fun showPopup(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // the recycler's adapter may hold extra items ahead of this adapter's items
        val count = recyclerView.adapter?.itemCount ?: itemCount
        // Items placed ahead of this adapter in the recycler's adapter shift positions: with a
        // recycler count of 21, 20 items here and adapterPosition 5, the offset is 1, so item 4 is
        // shown.
        val position = viewHolder.adapterPosition - (count - itemCount)
        val item = getItem(position) as T
        popupWindow = StickerPopupWindow().show(
            viewHolder.itemView.findViewById(R.id.sticker_image),
            item!!
        )
    }

    override fun onDragTargetChanged(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder?
    ) {
        onDragReleased(null)
        // A null viewHolder means the drag has no target, so the popup only closes.
        if (null != viewHolder) {
            showPopup(recyclerView, viewHolder)
        }
    }

    override fun onDragReleased(viewHolder: RecyclerView.ViewHolder?) {
        popupWindow?.dismiss()
        popupWindow = null
    }

    override fun onDragStarted(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        onDragReleased(null)
        showPopup(recyclerView, viewHolder)
    }

    override fun canDrag(viewHolder: RecyclerView.ViewHolder): Boolean {
        // Only sticker holders at full alpha can be dragged, so an item whose view has been faded
        // stays in place.
        return viewHolder is StickerViewHolder
                && viewHolder.itemView.alpha == 1f
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        bindStickerView(holder as StickerViewHolder, position)
    }

    open fun bindStickerView(holder: StickerViewHolder, position: Int) {
        val item = getItem(position)
        // Emojicon and QQFace items skip the padding and name setup and only have their label
        // hidden.
        if (item !is Emojicon && item !is EmojiconHandler.QQFace) {
            val itemView = holder.itemView
            val context = itemView.context
            val friendlyPadding =
                context.resources.getDimensionPixelSize(R.dimen.mc_px_16)
            // Padding is set only when it differs, because a recycled view keeps the padding from
            // its last bind.
            if (itemView.findViewById<ImageView>(R.id.sticker_image).paddingLeft != friendlyPadding) {
                itemView.findViewById<ImageView>(R.id.sticker_image).setPadding(
                    friendlyPadding, friendlyPadding,
                    friendlyPadding, friendlyPadding
                )
            }
            itemView.findViewById<TextView>(R.id.sticker_name).text = if (item is Sticker) {
                item.getDisplayName(holder.itemView.context)
            } else {
                item.value()
            }
            // Visibility is set in both branches because a recycled holder may still carry the
            // other state from an earlier item. Items in package "-1" have their names hidden.
            if(packageId == "-1"){
                itemView.findViewById<TextView>(R.id.sticker_name).apply {
                    visibility = View.GONE
                }
            } else {
                itemView.findViewById<TextView>(R.id.sticker_name).apply {
                    visibility = View.VISIBLE
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.sticker_name).apply {
                this.visibility = View.GONE
            }
        }
        // Any item that is not an Emoticon must be a Sticker, or the cast below throws
        // ClassCastException.
        if (item is Emoticon) {
            holder.itemView.findViewById<ImageView>(R.id.sticker_image).setImageResource(item.res())
        } else {
            // showBigPic is cleared on the list's own item object before it is rendered.
            val imageView = holder.itemView.findViewById<ImageView>(R.id.sticker_image)
            (item as Sticker).showBigPic = false
            StickerCore.renderAsBitmap(imageView,item)
        }
        // The handlers capture the item from this bind, and the listener fields are read only when
        // the event fires.
        holder.itemView.setOnClickListener { view ->
            NBSActionInstrumentation.onClickEventEnter(view)
            itemClickListener?.onItemClick(item)
            NBSActionInstrumentation.onClickEventExit()
        }
        holder.itemView.setOnLongClickListener { view ->
            NBSActionInstrumentation.onLongClickEventEnter(view)
            // Without a long-click listener, the press is reported as not handled.
            val handled = itemLongClickListener?.onItemLongClick(item, holder) ?: false
            NBSActionInstrumentation.onLongClickEventExit()
            handled
        }
    }

    interface OnItemClickListener {
        fun<T> onItemClick(item: T?)
    }

    interface OnItemLongClickListener {
        fun <T> onItemLongClick(item: T, viewHolder: RecyclerView.ViewHolder): Boolean
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false)
        return StickerViewHolder(view)
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
