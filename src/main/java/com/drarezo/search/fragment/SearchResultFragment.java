/*
 * Runs a paged keyword search for one result tab and shows the hits in a RecyclerView. The list
 * has a loading header, the subclass adapter and a loading footer. A fresh search goes through
 * getFilterObservable, which clears the adapter and records the limit and offset, and then through
 * the subclass's getSearchObservable. Scrolling to the bottom calls loadMore, which asks for the
 * next page and moves mOffset on when the page arrives. Every change to the main adapter copies
 * its first four items into an optional converge adapter.
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.util.NetworkUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.adapter.MergeAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.connect.R;
import com.branoro.fragment.McLazyFragment;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索各种类型结果的Fragment
 *
 */
@NBSInstrumented
public abstract class SearchResultFragment<T> extends McLazyFragment {

    /**
     * mLimit and mOffset hold the page size and start of the last search. The empty-view retry and
     * loadMore reuse them.
     */
    public long mLimit;
    public long mOffset;
    public List<T> data = new ArrayList<>();
    public McObserver<List<T>> searchJob;
    public BaseSearchAdapter<T> mAdapter;
    public BaseSearchAdapter<T> convergeAdapter;
    public SearchTabContract env;
    public int position;

    @BindView(R.id.result_list)
    public RecyclerView resultList;

    public McEmptyLayout emptyLayout;

    public HeaderAdapter.HeaderViewAdapter headerViewAdapter;

    public FooterAdapter.FooterViewAdapter footerViewAdapter;

    public View contentView;

    /**
     * This starts true, so load-more stays off until a subclass clears it after a page arrives.
     */
    public boolean noMoreData = true;

    @Override
    public void fetchData() {

    }

    public void clearData() {
        // Resetting the flag stops the scroll listener from paging an emptied list.
        noMoreData = true;
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so when the view is created again it reuses the same layout
        // and does not bind ButterKnife a second time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.p_search_fragment_result, container, false);
            ButterKnife.bind(this, contentView);
        }
        return contentView;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mAdapter = createAdapter(this.data);
        // Any kind of change in the main adapter goes through onChanged, so the converge adapter
        // always shows the first min(4, size) items of data. With 10 items it gets items 0 to 3,
        // and with none it gets an empty list.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                if (convergeAdapter != null) {
                    convergeAdapter.setData(data.subList(0, Math.min(4, data.size())));
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                onChanged();
            }
        });
        // The header and footer use the same loading row. They start hidden and are shown only
        // while a search or a load-more runs.
        headerViewAdapter = new HeaderAdapter.HeaderViewAdapter(R.layout.p_search_recycler_item_loading);
        footerViewAdapter = new FooterAdapter.FooterViewAdapter(R.layout.p_search_recycler_item_loading);

        headerViewAdapter.setVisible(false);
        footerViewAdapter.setFooterVisible(false);

        MergeAdapter mergeAdapter = new MergeAdapter(headerViewAdapter, mAdapter, footerViewAdapter);
        resultList.setAdapter(mergeAdapter);
        resultList.setLayoutManager(layoutManager);

        resultList.addOnScrollListener(new LoadMoreScrollListener(this));
        emptyLayout = McEmptyLayout.bindTarget(resultList)
                .bindAdapter(resultList.getAdapter());

        emptyLayout.setOnClickListener(v -> {
            // A tap on the empty view repeats the last search as a refresh, so the keyword check
            // cannot filter it out.
            search(mLimit, mOffset, true);
        });
        emptyLayout.setButtonText(R.string.p_search_click_to_refresh);
        emptyLayout.setOnShowListener((mcEmptyLayout, state) -> {
            // The empty view's look is picked when it shows. Without a network it shows the error
            // tip with a retry button; otherwise it shows the no-result look with no button.
            if (!NetworkUtils.isConnected(getContext())) {
                mcEmptyLayout.setStateAppearance(2, getString(R.string.p_search_network_error_tip));
                mcEmptyLayout.showButton(true);
            } else {
                mcEmptyLayout.setStateAppearance(3, R.string.p_search_no_result_tip, R.drawable.mc_ic_empty_layout_no_result);
                mcEmptyLayout.showButton(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SearchTabContract; any other host makes attaching fail.
        if (context instanceof SearchTabContract) {
            env = (SearchTabContract) context;
        } else {
            throw new IllegalArgumentException("Must implements SearchEnv");
        }
    }

    public void notifyDataSetChange() {
        resultList.getAdapter().notifyDataSetChanged();
    }

    public abstract BaseSearchAdapter<T> createAdapter(List<T> data);

    public BaseSearchAdapter<T> getConvergeAdapter() {
        // Built lazily with null data. After that it is filled only by the data observer
        // registered in doOnViewCreated.
        if (convergeAdapter == null) {
            convergeAdapter = createAdapter(null);
        }
        return convergeAdapter;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public abstract McObserver<List<T>> createSearchJob();

    public SearchTabContract env() {
        return env;
    }

    public abstract void search(long limit, long offset, boolean refresh);

    public Observable<Boolean> getFilterObservable(long limit, long offset, boolean refresh) {
        // The emitted boolean is ignored. Whether the search goes on depends only on refresh or on
        // the keyword being different from the adapter's.
        return Observable.just(env() != null && mAdapter != null)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(filterSuccess -> {
                    // If neither holds, the chain ends here with no item, and the header is hidden
                    // rather than shown.
                    boolean keywordExist = (refresh || mAdapter != null && !TextUtils.equals(env().getKeyword(), mAdapter.getKeyword()));
                    showListLoading(keywordExist);
                    return keywordExist;
                })
                .doOnNext(enable -> {
                    // This runs only for a search that passed the filter. It clears the old hits
                    // and stores the keyword, so a later call with the same keyword is filtered
                    // out.
                    if (mAdapter != null) {
                        mAdapter.clear();
                        mAdapter.setKeyword(env().getKeyword());
                    }
                    if (convergeAdapter != null) {
                        convergeAdapter.setKeyword(env().getKeyword());
                    }
                    mLimit = limit;
                    mOffset = offset;
                });

    }

    public Observable<List<T>> getFilterSearchObservable(long limit, long offset, boolean refresh) {
        // The subclass search runs on the io scheduler, and its results come back on the main
        // thread.
        return getFilterObservable(limit, offset, refresh)
                .observeOn(Schedulers.io())
                .concatMap(result -> getSearchObservable(limit, offset))
                .observeOn(AndroidSchedulers.mainThread());
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public McObserver<List<T>> getSearchJob(boolean refresh) {
        // The running job is cancelled only for a refresh or a changed keyword. A new observer is
        // still created on every call.
        if (searchJob != null && (refresh || mAdapter != null && !TextUtils.equals(env().getKeyword(), mAdapter.getKeyword()))) {
            searchJob.dispose();
        }
        searchJob = createSearchJob();
        return searchJob;
    }

    public abstract Observable<List<T>> getSearchObservable(long limit, long offset);


    /**
     * Calls onLoadMore once each time the last item becomes fully visible. previousItemCount
     * blocks another call until the item count changes. For example, with 20 items and position 19
     * visible it fires once and waits until the count is no longer 20.
     */
    public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {
        public LinearLayoutManager layoutManager;
        public int itemCount;
        public int previousItemCount;
        public int lastVisiblePosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                if (previousItemCount != itemCount && lastVisiblePosition == itemCount - 1) {
                    previousItemCount = itemCount;
                    onLoadMore();
                }
            } else {
                MLog.e("OnLoadMoreListener", "The OnLoadMoreListener only support LinearLayoutManager");
            }

        }

        public abstract void onLoadMore();
    }


    public void loadMore() {
        // Any running job, including a search job, is cancelled so that two requests do not
        // overlap.
        if (searchJob != null) {
            searchJob.dispose();
        }
        searchJob = new McObserver<List<T>>(getContext()) {
            @Override
            public void onSuccess(List<T> t) throws Exception {
                // The offset moves on by one page only after a page arrived, so a failed load is
                // asked for again.
                mOffset += mLimit;
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }


            @Override
            public void onFinal() {
                // onFinal hides the footer that LoadMoreScrollListener showed, whether the load
                // succeeded or failed.
                hideLoadMore();
            }

            @Override
            public void report(Context context, Throwable throwable) {

            }
        };
        // The request asks for the page after the stored offset. With mLimit 20 and mOffset 0 it
        // asks for offset 20, and on success mOffset becomes 20.
        getSearchObservable(mLimit, mOffset + mLimit)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchJob);

    }

    public void showListLoading(boolean show) {
        if (headerViewAdapter != null) {
            headerViewAdapter.setVisible(show);
        }
    }


    public void hideListLoading() {
        if (headerViewAdapter != null) {
            headerViewAdapter.setVisible(false);
        }
    }

    public void hideLoadMore() {
        if (footerViewAdapter != null) {
            footerViewAdapter.setFooterVisible(false);
        }
    }

    public void showEmptyView(boolean show) {

    }

}
