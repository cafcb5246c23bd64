/*
 * Shows a paged, pull-to-refresh list of news items. onCreateView wires the list, its adapter and
 * listeners, then loads the first page, and getData fetches one page and either replaces or
 * appends the adapter's items. The shared pageNo field is the only paging state: pulling down
 * resets it to 1, pulling up increments it before the request, and getData steps it back when a
 * load-more fails or brings nothing. Tapping an item opens DetailActivity with that item's
 * identifiers, and scrolling pauses image loading until the list settles.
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
import com.branoro.news.adapter.InNewsAdapter;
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

/**
 * The instrumentation annotation pairs with the session begin and end calls around onCreateView,
 * onResume and onStart.
 */
@NBSInstrumented
public class InNewsFragment extends BaseFragment {
    @BindView(R.id.lv_innews)
    public PullToRefreshListView lv_innews;
    public InNewsAdapter adapter;
    public NewsClientManager newsBean;
    @BindView(R.id.empty_layout)
    public View empty_layout;
    @BindView(R.id.empty_tv)
    public TextView empty_tv;
    @BindString(R.string.no_data)
    public String no_data;
    @BindString(R.string.innews_fdId)
    public String innews_fdId;
    public int rowSize = 10;
    public int pageNo = 1;
    public CommonApplication application;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_innews, container, false);
        // Binding must run before any bound view or string is touched, because empty_tv and
        // lv_innews are used right after.
        ButterKnife.bind(this, view);
        newsBean = NewsClientManager.getInstance(mContext);
        application = (CommonApplication) mContext.getApplicationContext();
        empty_tv.setText(no_data);
        // BOTH enables pull-down refresh and pull-up load-more, which are handled by the two
        // callbacks below.
        lv_innews.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new InNewsAdapter(mContext);
        lv_innews.setAdapter(adapter);
        lv_innews.setPullToRefreshOverScrollEnabled(false);
        lv_innews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 and passing false makes getData replace the adapter's items
                // instead of appending.
                pageNo = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is advanced before the request and is rolled back in getData if
                // the request fails or returns nothing.
                pageNo++;
                getData(true);
            }
        });
        lv_innews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                NewsListResult.NewsData.NewsEntity newsBean = (NewsListResult.NewsData.NewsEntity) parent.getItemAtPosition(position);
                // Only a non-null item opens the detail screen.
                if (newsBean != null) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fdID", newsBean.getFdRelId());
                    intent.putExtra("imgurl", newsBean.getFdCoverPath());
                    // This list passes flag "0" to DetailActivity, together with the tapped
                    // entity's relation id, cover path, related news id and language type.
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId", newsBean.getFdRelNews());
                    intent.putExtra("langType", newsBean.getFdLangType());
                    startActivity(intent);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        lv_innews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause image loading while the list is moving
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    application.glidePause(view.getContext());
                } else {
                    application.glideResume(view.getContext());
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first page loads as a fresh load, not a load-more.
        getData(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }


    /**
     * isLoadMore decides both whether the page is appended or replaces the items and whether
     * pageNo is stepped back on an empty or failed result. The request asks for page pageNo with
     * ten rows and sends the current locale tag.
     */
    public void getData(final boolean isLoadMore) {
        NewsClientManager.getInstance(mContext).getRestClient().getNewsList(getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal", "midea_china_2017-09-29", LocaleUtils.getLocaleTag(), "N", "IC", String.valueOf(pageNo), "10", null)
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsListResult>() {
                    @Override
                    public void accept(NewsListResult newsListResult) throws Exception {
                        // An empty or unsuccessful result on a pull-down leaves the current items
                        // in place, and only a load-more reacts. Example: with pages 1 and 2
                        // shown, pull-up sets pageNo to 3; if page 3 comes back empty, pageNo
                        // returns to 2, so the next pull-up asks for page 3 again.
                        if (newsListResult != null && newsListResult.isSuccess() && newsListResult.getData() != null && newsListResult.getData().getList() != null && newsListResult.getData().getList().size() > 0) {
                            if (isLoadMore) {
                                adapter.addData(newsListResult.getData().getList());
                            } else {
                                adapter.setData(newsListResult.getData().getList());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (isLoadMore) {
                            pageNo--;
                        }
                        // The refresh indicator is completed on every result so the list leaves
                        // its loading state.
                        lv_innews.onRefreshComplete();
                        // The empty view follows the adapter's total items, not just this page.
                        if (adapter.getDatas() != null && adapter.getDatas().size() > 0) {
                            empty_layout.setVisibility(View.GONE);
                        } else {
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed request ends the refresh indicator and restores the page number.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isLoadMore) {
                            pageNo--;
                        }
                        lv_innews.onRefreshComplete();
                        // On error the empty view is only ever shown, never hidden, because a
                        // failure adds no items.
                        if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // The super call is wrapped by instrumentation session begin and end calls, and onStart
        // below does the same.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
