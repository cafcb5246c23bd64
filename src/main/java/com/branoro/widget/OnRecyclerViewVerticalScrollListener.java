package com.branoro.widget;

import androidx.recyclerview.widget.RecyclerView;

/** Tells when a vertical list has been scrolled down to its end (to load the next page). */
public abstract class OnRecyclerViewVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrolledToBottom();
        }
    }

    public abstract void onScrolledToBottom();
}
