package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pull-to-refresh around a list with sticky section headers (the group member list). It is ready
 * to pull down when the list shows its first row at the top, and up when its last row is fully
 * shown.
 */
public class PullToRefreshStickyListHeadersListView extends PullToRefreshBase<StickyListHeadersListView> {

    public PullToRefreshStickyListHeadersListView(Context context) {
        super(context);
    }

    public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        StickyListHeadersListView list = new StickyListHeadersListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        StickyListHeadersListView list = getRefreshableView();
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0 || list.getListChildCount() == 0) {
            return false;
        }
        View first = list.getListChildAt(0);
        return first != null && first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        StickyListHeadersListView list = getRefreshableView();
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return true;
        }
        int last = list.getAdapter().getCount() - 1;
        if (list.getLastVisiblePosition() < last || list.getListChildCount() == 0) {
            return false;
        }
        View lastChild = list.getListChildAt(list.getListChildCount() - 1);
        return lastChild != null && lastChild.getBottom() <= list.getHeight();
    }
}
