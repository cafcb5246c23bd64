package com.drarezo.sticker.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import h.f0.sticker.ui.ItemTouchListener

/**
 * Vertical drag reordering only; drags start from code instead of a long press.
 */
class ItemTouchCallback(private val adapter: ItemTouchListener):ItemTouchHelper.Callback(){
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int{
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // Zero disables swiping, so onSwiped is not reached through this callback's own flags.
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    // called when you move an item across the adapter
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

    // called when you swipe an item in the adapter
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    // a long press does not start a drag
    override fun isLongPressDragEnabled(): Boolean = false
}
