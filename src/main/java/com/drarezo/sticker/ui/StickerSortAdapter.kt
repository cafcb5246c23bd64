/*
 * Shows stickers through ListAdapter diffing and keeps a multi-selection inside the adapter rather
 * than on the items. A checkbox's state is therefore always read back from the set when a row is
 * bound. Mode switches and clears post a non-empty payload, which refreshes only checkbox state
 * and visibility instead of rendering the images again. A registered SelectionListener hears each
 * toggle and each clear.
 */
package com.drarezo.sticker.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.model.Sticker
import com.drarezo.widget.McCheckBox
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class StickerSortAdapter : ListAdapter<Sticker, StickerSortAdapter.StickerSortHolder>(StickerSortDiffCallback()) {

    /**
     * Insertion-ordered, so toSelectedList returns stickers in the order they were picked.
     * Membership depends on Sticker's equals and hashCode.
     */
    private val selectedStickers = LinkedHashSet<Sticker>()
    private var selectionMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerSortHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_sort, parent, false)
        return StickerSortHolder(view)
    }

    override fun onBindViewHolder(holder: StickerSortHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        bindItem(holder, position)
    }

    override fun onBindViewHolder(holder: StickerSortHolder, position: Int, payloads: MutableList<Any>) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        bindItemWithPayloads(holder, position, payloads)
    }

    /**
     * Returns a copied list, so later toggles do not change a list already handed out.
     */
    fun toSelectedList() = this@StickerSortAdapter.selectedStickers.toList()

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    fun updateSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        // The true payload routes every row to the partial branch of bindItemWithPayloads.
        notifyItemRangeChanged(0, itemCount, true)
    }

    fun attachListener(listener: SelectionListener?) {
        this.listener = listener
    }

    /**
     * Empties the selection but leaves selection mode as it was; listeners hear only
     * onSelectionCleared, not per-item changes.
     */
    fun clearSelection() {
        selectedStickers.clear()
        notifyItemRangeChanged(0, itemCount, true)
        listener?.onSelectionCleared()
    }

    private var listener: SelectionListener? = null


    private fun bindItemWithPayloads(holder: StickerSortHolder, position: Int, payloads: List<Any>) {
        // An empty payload means a fresh or changed item, so everything is rebound. Any payload
        // only syncs the checkbox.
        if (payloads.isEmpty()) {
            bindItem(holder, position)
        } else {
            //只更新贴纸选择模式和选中状态
            val item = getItem(position)
            holder.itemView.findViewById<McCheckBox>(R.id.check).isChecked = selectedStickers.contains(item)
            holder.itemView.findViewById<McCheckBox>(R.id.check).visibility = if (selectionMode) View.VISIBLE else View.GONE
        }
    }

    private fun bindItem(holder: StickerSortHolder, position: Int) {
        val sticker = getItem(position)
        StickerCore.render(holder.itemView.findViewById<ImageView>(R.id.image), sticker)
        holder.itemView.findViewById<McCheckBox>(R.id.check).isChecked =
            selectedStickers.contains(sticker)
        // The click handler captures the sticker bound now; each rebind replaces the handler, so
        // it never toggles a stale item.
        holder.itemView.findViewById<McCheckBox>(R.id.check).setOnClickListener { view ->
            NBSActionInstrumentation.onClickEventEnter(view)
            // Flips membership in the set and reports the resulting checked state together with
            // the full current selection.
            val isChecked = if (selectedStickers.contains(sticker)) {
                selectedStickers.remove(sticker)
                false
            } else {
                selectedStickers.add(sticker)
                true
            }
            listener?.onSelectionChanged(holder, selectedStickers, isChecked)
            NBSActionInstrumentation.onClickEventExit()
        }
        holder.itemView.setOnClickListener { view ->
            NBSActionInstrumentation.onClickEventEnter(view)
            // Outside selection mode a row tap does nothing. Inside it, the tap is forwarded to
            // the checkbox so the same toggle path runs.
            if (selectionMode) {
                holder.itemView.findViewById<McCheckBox>(R.id.check).performClick()
            }
            NBSActionInstrumentation.onClickEventExit()
        }
        holder.itemView.findViewById<McCheckBox>(R.id.check).visibility = if (selectionMode) View.VISIBLE else View.GONE
    }

    /**
     * Keeps no view references; child views are looked up on every bind.
     */
    inner class StickerSortHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface SelectionListener {
        fun onSelectionChanged(holder: StickerSortHolder, selection: Set<Sticker>,check:Boolean)
        fun onSelectionCleared()
    }
}
