package com.drarezo.widget.sticky.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose adapter marks section headers ({@link StickyHeaders}): while the header of
 * the section at the top is still laid out, it is held at the top edge until the next header
 * pushes it up.
 */
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends LinearLayoutManager {
    private StickyHeaders headers;

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    public StickyHeadersLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        headers = adapter instanceof StickyHeaders ? (StickyHeaders) adapter : null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        pinHeader();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        pinHeader();
        return scrolled;
    }

    private void pinHeader() {
        if (headers == null || getOrientation() != VERTICAL) return;
        View pinned = null;
        int pinnedIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(0);
            ViewCompat.setTranslationZ(child, 0);
            int position = getPosition(child);
            if (position != RecyclerView.NO_POSITION && headers.isStickyHeader(position) && child.getTop() <= 0) {
                pinned = child;
                pinnedIndex = i;
            }
        }
        if (pinned == null) return;
        int offset = -pinned.getTop();
        for (int i = pinnedIndex + 1; i < getChildCount(); i++) {
            View next = getChildAt(i);
            int position = getPosition(next);
            if (position != RecyclerView.NO_POSITION && headers.isStickyHeader(position)) {
                offset = Math.min(offset, next.getTop() - pinned.getHeight() - pinned.getTop());
                break;
            }
        }
        pinned.setTranslationY(offset);
        ViewCompat.setTranslationZ(pinned, Float.MIN_VALUE);
    }
}
