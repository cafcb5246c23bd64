package com.branoro.schedule.widget.itemtouch;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Swipe-to-reveal for list rows: the callback's onChildDraw keeps the row open by its actions'
 * width (see Extension).
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
    }
}
