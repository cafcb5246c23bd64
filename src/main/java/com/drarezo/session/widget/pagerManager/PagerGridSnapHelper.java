package com.drarezo.session.widget.pagerManager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a PagerGridLayoutManager list to whole pages: after a fling or drag the list settles
 * with the first column of a page at its start.
 */
public class PagerGridSnapHelper extends LinearSnapHelper {

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.getPaddingLeft();
        } else {
            out[1] = layoutManager.getDecoratedTop(targetView) - layoutManager.getPaddingTop();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager) || layoutManager.getChildCount() == 0) {
            return super.findSnapView(layoutManager);
        }
        PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
        View first = pager.getChildAt(0);
        int firstPosition = pager.getPosition(first);
        int pageSize = pager.getOnePageSize();
        int page = firstPosition / pageSize;
        // Past half of the page's width, the next page is the one to settle on.
        int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        int scrolledInPage = (firstPosition % pageSize) / pager.getRows() * (pageWidth / pager.getColumns())
                - (pager.getDecoratedLeft(first) - pager.getPaddingLeft());
        if (pager.canScrollHorizontally() && scrolledInPage > pageWidth / 2) {
            page++;
        }
        View target = pager.findViewByPosition(Math.min(page * pageSize, pager.getItemCount() - 1));
        return target != null ? target : first;
    }
}
