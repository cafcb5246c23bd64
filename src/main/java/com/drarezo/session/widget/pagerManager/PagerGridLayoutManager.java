package com.drarezo.session.widget.pagerManager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows x columns: with the horizontal orientation (1) the pages run
 * side by side, each cell a column's share of the list's width; with the vertical orientation
 * (0) the grid simply runs down, columns wide.
 */
public class PagerGridLayoutManager extends GridLayoutManager {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;
    private final int pagerOrientation;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        super((Context) null, orientation == HORIZONTAL ? rows : columns,
                orientation == HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        this.rows = rows;
        this.columns = columns;
        this.pagerOrientation = orientation;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /** Items on one page. */
    public int getOnePageSize() {
        return rows * columns;
    }

    /** Pages needed for the current items. */
    public int getTotalPageCount() {
        int size = getItemCount();
        return size == 0 ? 0 : (size + getOnePageSize() - 1) / getOnePageSize();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return fit(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return fit(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, android.util.AttributeSet attrs) {
        return fit(super.generateLayoutParams(c, attrs));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && (pagerOrientation != HORIZONTAL || getWidth() == 0 || lp.width == cellWidth());
    }

    private int cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
    }

    private RecyclerView.LayoutParams fit(RecyclerView.LayoutParams lp) {
        if (pagerOrientation == HORIZONTAL && getWidth() > 0) {
            lp.width = cellWidth();
        }
        return lp;
    }
}
