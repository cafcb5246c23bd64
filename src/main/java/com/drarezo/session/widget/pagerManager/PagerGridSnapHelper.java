package com.drarezo.session.widget.pagerManager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.pager.PagerConfig;

/**
 * Snaps a PagerGridLayoutManager list to whole pages: after a fling or drag the list settles
 * with the first column of a page at its start.
 */
public class PagerGridSnapHelper extends LinearSnapHelper {
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    /** The settling scroll runs at PagerConfig's speed. */
    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (recyclerView == null) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                int time = calculateTimeForDeceleration(Math.max(Math.abs(distance[0]), Math.abs(distance[1])));
                if (time > 0) {
                    action.update(distance[0], distance[1], time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return PagerConfig.getMillisecondsPerInch() / displayMetrics.densityDpi;
            }
        };
    }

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

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager) || layoutManager.getChildCount() == 0) {
            return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        }
        PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
        int pageSize = pager.getOnePageSize();
        int page = pager.getPosition(pager.getChildAt(0)) / pageSize;
        int velocity = pager.canScrollHorizontally() ? velocityX : velocityY;
        if (velocity > 0) {
            page++;
        }
        return Math.min(page * pageSize, pager.getItemCount() - 1);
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
