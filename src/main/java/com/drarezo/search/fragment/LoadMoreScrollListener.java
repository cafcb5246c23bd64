package com.drarezo.search.fragment;

/**
 * Triggers the fragment's load-more from the shared scroll logic, but only while more data exists.
 */
public class LoadMoreScrollListener extends SearchResultFragment.OnLoadMoreListener {

    public final SearchResultFragment fragment;

    public LoadMoreScrollListener(SearchResultFragment fragment) {
        // OnLoadMoreListener is an inner class and needs the fragment as its enclosing instance
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        // noMoreData is set by each page's result, so the footer and request happen only when the
        // last page said more remain.
        if (!fragment.noMoreData) {
            if (fragment.footerViewAdapter != null) {
                fragment.footerViewAdapter.setFooterVisible(true);
            }
            fragment.loadMore();
        }
    }
}
