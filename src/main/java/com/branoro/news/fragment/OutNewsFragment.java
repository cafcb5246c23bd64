/*
 * Shows a paged news list in a pull-to-refresh list view, loads pages from the REST client and
 * opens the detail screen when an item is tapped. onCreateView binds the views, wires the adapter
 * and listeners, then requests page 1. Pulling down resets pageNo to 1 and replaces the list.
 * Pulling up advances pageNo and appends the next page. pageNo is the state shared between the
 * refresh listener and getData, which reads it when the request is built, so it must be set before
 * each call. Requests run on an IO thread, deliver on the main thread and are disposed when the
 * fragment reaches DESTROY.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.drarezo.base.BaseFragment;
import com.branoro.news.R;
import com.branoro.news.activity.DetailActivity;
import com.branoro.news.adapter.OutNewsAdapter;
import com.branoro.news.rest.result.NewsListResult;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.trello.rxlifecycle3.android.FragmentEvent;

import app.news.rest.NewsClientManager;
import app.news.util.LocaleUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@NBSInstrumented
public class OutNewsFragment extends BaseFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and null before that, so no listener or request may
     * touch it earlier.
     */
    @BindView(R.id.lv_outnews)
    public PullToRefreshListView lv_outnews;
    @BindView(R.id.empty_layout)
    public View empty_layout;
    @BindView(R.id.empty_tv)
    public TextView empty_tv;
    /**
     * Text placed in empty_tv, shown whenever the adapter holds no items.
     */
    @BindString(R.string.no_data)
    public String no_data;

    @BindString(R.string.outnews_fdId)
    public String outnews_fdId;

    /**
     * REST client holder fetched in onCreateView; getData dereferences it, so getData must not run
     * before onCreateView.
     */
    public NewsClientManager newsBean;

    /**
     * Application instance used to pause and resume image loading while the list scrolls.
     */
    public CommonApplication application;

    public OutNewsAdapter adapter;

    public int rowSize = 10;
    /**
     * One-based page number sent with each request and kept in step with the adapter contents:
     * reset to 1 on pull-down, incremented on pull-up and decremented when an append fails.
     */
    public int pageNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation calls bracket the view creation, so the End call must stay just before
        // the return.
        NBSFragmentSession.fragmentOnCreateViewBegin(this,container);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_outnews, container, false);
        // Binding must happen before any bound field is used below, otherwise empty_tv and
        // lv_outnews would still be null.
        ButterKnife.bind(this, rootView);
        newsBean = NewsClientManager.getInstance(mContext);
        application = (CommonApplication) mContext.getApplicationContext();
        empty_tv.setText(no_data);
        // BOTH enables the pull-down and pull-up gestures, which arrive in the two callbacks of
        // OnRefreshListener2.
        lv_outnews.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new OutNewsAdapter(mContext);
        lv_outnews.setAdapter(adapter);
        lv_outnews.setPullToRefreshOverScrollEnabled(false);
        lv_outnews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 with getData(false) replaces the adapter data, dropping
                // earlier pages; for example, after three pull-ups pageNo is 4 and a pull-down
                // sets it back to 1.
                pageNo = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the call so the request carries the next page number; it is
                // rolled back only if the call fails.
                pageNo++;
                getData(true);
            }
        });
        lv_outnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                // Uses the ListView's own getItemAtPosition because its positions count header
                // rows; a header row gives null, which the check below skips.
                NewsListResult.NewsData.NewsEntity entity = (NewsListResult.NewsData.NewsEntity) parent.getItemAtPosition(position);
                if (entity != null) {
                    // These extra keys are what the detail screen receives; flag is always "0"
                    // from this list.
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fdID", entity.getFdRelId());//fdID
                    intent.putExtra("imgurl", entity.getFdCoverPath());
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId", entity.getFdRelNews());
                    intent.putExtra("langType", entity.getFdLangType());
                    startActivity(intent);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        lv_outnews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list is touched or flinging and resumed only
                // when scrolling stops, so decoding does not compete with scrolling.
                if (scrollState != SCROLL_STATE_IDLE) {
                    application.glidePause(view.getContext());
                } else {
                    application.glideResume(view.getContext());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // First load of page 1, replacing whatever the adapter holds.
        getData(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return rootView;
    }



    /**
     * quitely true appends the result to the adapter (paging); false replaces it. hideLoading and
     * onRefreshComplete run on success and on error, while the empty-view update runs only on
     * success.
     */
    public void getData(boolean quitely) {
        // Builds the request from the base URL resource plus a fixed path, the current locale tag,
        // pageNo as a string and a fixed page size of "10". bindUntilEvent disposes it at DESTROY
        // so no callback touches views after that. observeOn puts every callback, including
        // doOnTerminate, on the main thread.
        newsBean.getRestClient().getNewsList(
                getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal",
                "midea_china_2017-09-29",
                LocaleUtils.getLocaleTag(), "N",
                "EN",
                String.valueOf(this.pageNo),
                "10", null)
            .subscribeOn(Schedulers.io())
            .compose(this.<NewsListResult>bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate(new Action() {
                // doOnTerminate fires on both success and error, so the loading indicator is
                // always hidden.
                @Override
                public void run() throws Exception {
                    hideLoading();
                }
            }).subscribe(new Consumer<NewsListResult>() {
                @Override
                public void accept(NewsListResult news) throws Exception {
                    // A failed result, missing data or empty list leaves the adapter unchanged,
                    // but the refresh indicator and empty view are still updated below.
                    if (news != null && news.isSuccess()) {
                        if (news.getData() != null
                                && news.getData().getList() != null
                                && news.getData().getList().size() > 0) {
                            // For example, when page 2 returns 10 items after a first page of 10,
                            // appending gives 20 rows, while a pull-down refresh would leave only
                            // the new 10.
                            if (quitely)
                                adapter.addData(news.getData().getList());
                            else
                                adapter.setData(news.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Ends the pull-to-refresh animation that the gesture started.
                    lv_outnews.onRefreshComplete();
                    // The empty layout reflects the adapter after this response, so an empty first
                    // page shows it, while an empty later page keeps the earlier rows visible.
                    if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
                        empty_layout.setVisibility(View.VISIBLE);
                    } else {
                        empty_layout.setVisibility(View.GONE);
                    }
                }
            }, new Consumer<Throwable>() {
                // Errors complete the refresh header so the pull indicator does not stay up.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Rolls back the pull-up increment so the next pull-up asks for the same page
                    // again; for example, a failed request for page 3 returns pageNo to 2.
                    if (quitely) {
                        pageNo--;
                    }
                    lv_outnews.onRefreshComplete();
                }
            });
    }

    /**
     * Only adds instrumentation around the base lifecycle call.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }
}
