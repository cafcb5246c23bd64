/*
 * Shows a paged list of recommended news with a rotating image carousel inserted as the list's
 * header. onCreateView binds the views and wires the adapter and listeners. It then requests the
 * first news page and the carousel entries, and starts a timer that advances the carousel every
 * three seconds. Pull-down reloads page 1 and the carousel; pull-up appends the next page, with
 * pageNo shared between the listener and getRecommendResult. Each carousel response rebuilds the
 * image URL and title lists and replaces the header view. onDestroy stops the carousel and the
 * timer, and all requests are disposed at DESTROY.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.branoro.news.adapter.RecommendAdapter;
import com.branoro.news.rest.result.AdListResult;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.widget.MyViewPager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.trello.rxlifecycle3.android.FragmentEvent;

import app.news.rest.NewsClientManager;
import app.news.util.LocaleUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class RecommendFragment extends BaseFragment {
    @BindView(R.id.lv_recommend)
    public PullToRefreshListView lv_recommend;
    @BindView(R.id.empty_layout)
    public View empty_layout;
    @BindView(R.id.empty_tv)
    public TextView empty_tv;

    @BindString(R.string.pages_fdId)
    public String pages_fdId;
    /**
     * Prefix added to carousel image paths that do not contain "http".
     */
    @BindString(R.string.base_url)
    public String base_url;

    public CommonApplication application;

    /**
     * Null until the first non-empty carousel response, then replaced by each refreshPageResult;
     * the timer task checks it for null on every tick.
     */
    public MyViewPager mvp;//轮播

    /**
     * Runs the carousel ticks on its own background thread until onDestroy cancels it.
     */
    public Timer timer;
    public TimerTask timerTask;

    public RecommendAdapter adapter;

    /**
     * imgUrls and imgDescs are parallel lists with one entry per carousel item, so the same index
     * refers to the same item.
     */
    public List<String> imgUrls;
    public List<String> imgDescs;

    public int rowSize = 4;
    /**
     * One-based page number for getRecommendResult, reset on pull-down, incremented on pull-up and
     * decremented when an append fails.
     */
    public int pageNo = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this,container);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_recommend, container, false);
        ButterKnife.bind(this, rootView);
        // Created before any request so refreshPageResult can always clear them.
        imgUrls = new ArrayList<>();//初始化
        imgDescs = new ArrayList<>();
        application = (CommonApplication) mContext.getApplicationContext();


        adapter = new RecommendAdapter(mContext);
        lv_recommend.setAdapter(adapter);
        lv_recommend.setMode(PullToRefreshBase.Mode.BOTH);

        lv_recommend.setPullToRefreshOverScrollEnabled(false);
        lv_recommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 and rebuilds the carousel; pull-up below only fetches
                // more list items.
                pageNo = 1;
                getRecommendResult(false);
                getPagesResult();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the call and restored only if the request fails.
                pageNo++;
                getRecommendResult(true);
            }
        });

        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                // getItemAtPosition counts the header rows, including the carousel once added, so
                // a header position gives null and is skipped.
                NewsListResult.NewsData.NewsEntity entity = (NewsListResult.NewsData.NewsEntity) parent.getItemAtPosition(position);
                if (entity != null) {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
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

        // Image loading pauses while the list is touched or flinging and resumes when it stops.
        lv_recommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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

        // Initial load: page 1 replaces the adapter data, and the carousel is fetched separately.
        getRecommendResult(false);
        getPagesResult();

        //定时轮播图片，需要在主线程里面修改 UI
        timer = new Timer();
        // TimerTask runs on the timer thread, so the page change is posted to the UI thread, and
        // nothing is posted once the activity is gone or finishing.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // Advances only when a carousel with a pager exists and has more than
                            // one child; each tick moves one page forward, for example from item 2
                            // to 3.
                            if (mvp != null && mvp.getVp() != null && mvp.getChildCount() > 1) {
                                mvp.getVp().setCurrentItem(mvp.getVp().getCurrentItem() + 1);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 3000, 3000);// 3s后启动任务，每3s执行一次

        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return rootView;

    }


    /**
     * Shows the loading indicator, requests page pageNo with size "10", then appends when quitely
     * is true or replaces when it is false. Both the success and error paths end the refresh
     * animation and update the empty view from the adapter contents.
     */
    private void getRecommendResult(boolean quitely) {

        showLoading();
        // Built when called, so it carries the pageNo value set by the caller just before.
        Observable<NewsListResult> observable
                = NewsClientManager.getInstance(mContext).getRestClient().getNewsList(
                getString(R.string.new_base_url) + "mip-cms/rest/content/mxPortal",
                "midea_china_2017-09-29",
                LocaleUtils.getLocaleTag()
                , "Y", null, String.valueOf(pageNo), "10", null);

        observable.subscribeOn(Schedulers.io())
                .compose(this.<NewsListResult>bindUntilEvent(FragmentEvent.DESTROY))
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
                                   // An unsuccessful or empty response leaves the adapter
                                   // unchanged.
                                   if (newsListResult != null && newsListResult.isSuccess()) {
                                       if (newsListResult.getData() != null
                                               && newsListResult.getData().getList() != null
                                               && newsListResult.getData().getList().size() > 0) {
                                           if (quitely)
                                               adapter.addData(newsListResult.getData().getList());
                                           else
                                               adapter.setData(newsListResult.getData().getList());
                                           adapter.notifyDataSetChanged();
                                       }
                                   }

                                   lv_recommend.onRefreshComplete();
                                   if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
                                       empty_layout.setVisibility(View.VISIBLE);
                                   } else {
                                       empty_layout.setVisibility(View.GONE);
                                   }

                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // String.valueOf turns a null message into the text "null" instead
                                // of failing.
                                Log.e("news", String.valueOf(throwable.getMessage()));
                                // Undoes the pull-up increment so the same page is requested next
                                // time.
                                if (quitely) {
                                    pageNo--;
                                }
                                lv_recommend.onRefreshComplete();
                                if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
                                    empty_layout.setVisibility(View.VISIBLE);
                                } else {
                                    empty_layout.setVisibility(View.GONE);
                                }
                            }
                        });

    }


    /**
     * Always requests page "1" with size "10" of the carousel list, with no loading indicator. A
     * failed or empty response only logs or does nothing, so the current carousel stays in place.
     */
    private void getPagesResult() {
        Observable<AdListResult> observable
                = NewsClientManager.getInstance(mContext).getRestClient().getAdList(
                getString(R.string.new_base_url)+"mip-cms/rest/content/mxPortal",
                "midea_china_2017-09-29",
                LocaleUtils.getLocaleTag()
                ,"N","AD","1","10",null);
        observable.subscribeOn(Schedulers.io())
                .compose(this.<AdListResult>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdListResult>() {
                               @Override
                               public void accept(AdListResult adListResult) throws Exception {
                                   if (adListResult != null && adListResult.isSuccess()) {
                                       AdListResult.AdData adData = adListResult.getData();
                                       if (adData != null && adData.getList() != null && adData.getList().size() > 0) {
                                           refreshPageResult(adData.getList());
                                       }
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("news",String.valueOf(throwable.getMessage()));
                            }
                        });
    }

    /**
     * 刷新轮播
     */
    public void refreshPageResult(final List<AdListResult.AdData.AdEntity> list) {
        // Both lists are rebuilt from scratch, so their order and size follow the response
        // exactly.
        imgUrls.clear();
        imgDescs.clear();
        for (int i = 0; i < list.size(); i++) {
            // A null path still adds an empty entry, keeping imgUrls and imgDescs the same length
            // as the list so a click position maps back to the right entity.
            if(list.get(i).getPath()!=null){
                // A path containing "http" is used as is; otherwise base_url is prefixed, e.g.
                // "/img/a.jpg" becomes base_url + "/img/a.jpg".
                if(list.get(i).getPath().contains("http")){
                    imgUrls.add(list.get(i).getPath());
                }else{
                    imgUrls.add(base_url+list.get(i).getPath());
                }
            }else{
                imgUrls.add("");
            }
            imgDescs.add(list.get(i).getFdTitle());
        }
        // The header is rebuilt only while attached to an activity.
        if(mActivity != null) {
            if (mvp != null) {
                // The previous carousel is removed first so the list never shows two headers.
                lv_recommend.getRefreshableView().removeHeaderView(mvp);
            }
            mvp = new MyViewPager(mContext);
            // The click position indexes into list, which lines up with imgUrls because exactly
            // one URL is added per entry.
            mvp.setOnImageClickListener(imgUrls, imgDescs, new MyViewPager.ImageCycleViewListener() {
                @Override
                public void onImageClick(int position, View imageView) {
                    Intent intent = new Intent(RecommendFragment.this.mActivity, DetailActivity.class);
                    intent.putExtra("fdID", list.get(position).getFdRelId());//fdID//网络请求 得到
                    // Passes the raw path from the response, not the prefixed URL shown in the
                    // carousel.
                    intent.putExtra("imgurl",list.get(position).getPath());
                    intent.putExtra("flag", "0");
                    intent.putExtra("commentId", list.get(position).getFdRelNews());
                    intent.putExtra("langType", list.get(position).getFdLangType());
                    startActivity(intent);
                }

            }, true);
            lv_recommend.getRefreshableView().addHeaderView(mvp);
    }
    }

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


    @Override
    public void onDestroy() {
        // Cancels the task and then the timer, so no tick fires after the carousel is torn down.
        if (mvp != null) {
            mvp.destory();
            mvp = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        application = null;
        super.onDestroy();
    }




}
