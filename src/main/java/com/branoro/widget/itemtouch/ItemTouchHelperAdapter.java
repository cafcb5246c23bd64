package com.branoro.widget.itemtouch;

/** A list adapter whose rows ItemTouchHelper drags (moves) and swipes away. */
public interface ItemTouchHelperAdapter {
    /** A dragged row moved from one position to another; true when the move was taken. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** A row was swiped away. */
    void onItemDismiss(int position);
}
