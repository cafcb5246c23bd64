package com.branoro.widget.itemtouch;

/**
 * A list row that shows when ItemTouchHelper picks it up for a drag or swipe and when it is let go
 * (the item touch callback calls these from onSelectedChanged and clearView).
 */
public interface ItemTouchHelperViewHolder {
    /** The row was picked up. */
    void onItemSelected();

    /** The drag or swipe ended; the row goes back to its normal look. */
    void onItemClear();
}
