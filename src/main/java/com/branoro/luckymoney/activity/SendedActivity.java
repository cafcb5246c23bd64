/*
 * Shows the signed-in user's sent red envelopes for a chosen year: a header with avatar, name,
 * total amount and count sits above a paged list that grows on pull-up. Opening the screen or
 * picking another year first fetches the yearly statistics, and the list is reloaded from page 1
 * through handleData(true) only after that answer arrives. Each request is turned into a parameter
 * map on an IO thread and then sent through the rest client, with the results handled on the main
 * thread. The fields pageIndex, isLoading and isEnd carry the paging state between pull-up events
 * and responses.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarezo.base.BaseActivity;
import com.drarezo.util.SizeUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.adapter.SendedListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByJidInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByJidRequest;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeStatisticalRequest;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

@NBSInstrumented
public class SendedActivity extends BaseActivity {
    public static String TAG = SendedActivity.class.getSimpleName();
    @BindView(R2.id.pullToRefreshListView) public PullToRefreshListView pullToRefreshListView;
    @BindView(R2.id.empty_layout) public View empty_layout;
    public ListView lm_sended_list;
    public TextView lm_sended_name;
    public TextView lm_sended_money_sum;
    public TextView lm_sended_luckymoney_number;
    public TextView lm_sended_year;
    public SendedListAdapter adapter;
    /**
     * 1-based number of the next page to request. It is reset to 1 on refresh and advances only
     * when the server reports another page.
     */
    public int pageIndex = 1;
    /**
     * Rows asked for per page, sent as a string with each list request.
     */
    public int pageSize = 10;
    /**
     * Set when a page request starts and cleared when the request finishes, whether it delivered
     * rows or not.
     */
    public boolean isLoading;
    /**
     * True once a successful response reports no next page, after which a pull-up ends at once
     * without a request. Only the next successful response recomputes it, so starting a refresh
     * does not clear it.
     */
    public boolean isEnd;
    /**
     * The hasNextPage value from the last successful list response.
     */
    public boolean loadMore;
    /**
     * Year sent with both the statistics request and the list request. It starts as the current
     * year.
     */
    public String curYearStr;
    /**
     * Exactly two choices for the year dialog: index 0 is the previous year and index 1 is the
     * current one.
     */
    public String[] curYear;
    public LayoutInflater inflate;
    @BindString(R2.string.lm_total_sended) public String lm_total_sended;
    @BindString(R2.string.lm_spread_year) public String lm_spread_year;
    @BindString(R2.string.lm_my_send_luckymoney) public String lm_my_send_luckymoney;
    /**
     * Supplies the request-to-map conversion and the rest client that both requests use.
     */
    public LMBean lmBean;

    @Override
    public int getActionBarTitle() {
        return R.string.lm_my_send_luckymoney;
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.lm_redee);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_pulltorefresh_listview);
        ButterKnife.bind(this);
        inflate = LayoutInflater.from(this);
        lmBean = LMBean.getInstance(this);
        // afterViews needs the bound views, the inflater and lmBean, so it runs last.
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void afterViews() {
        // With calendar year Y, curYear becomes {Y-1, Y} and curYearStr becomes Y, so the first
        // load asks for Y.
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        curYear = new String[]{String.valueOf(year-1), String.valueOf(year)};
        curYearStr = curYear[1];
        View headView = inflate.inflate(R.layout.view_lm_send_head, null);
        lm_sended_name = (TextView) headView.findViewById(R.id.lm_sended_name);
        lm_sended_money_sum = (TextView) headView.findViewById(R.id.lm_sended_money_sum);
        lm_sended_luckymoney_number = (TextView) headView.findViewById(R.id.lm_sended_luckymoney_number);
        lm_sended_year = (TextView) headView.findViewById(R.id.lm_sended_year);
        // The first label shows the bare year. After a pick, the label is formatted with
        // lm_spread_year instead.
        lm_sended_year.setText(curYearStr);
        lm_sended_year.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hideTipsDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.lm_select_year);
                builder.setItems(curYear, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Picking the year already shown does nothing. A different year updates
                        // the label and reloads the statistics, and their answer then reloads the
                        // list from page 1.
                        if(!curYearStr.equals(curYear[which])){
                            lm_sended_year.setText(String.format(lm_spread_year, curYear[which]));
                            curYearStr = curYear[which];
                            getRedEnvelopeStatisticalByJid();
                        }
                    }
                });
                builder.create().show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The header and the adapter go on the inner ListView, not on the pull-to-refresh wrapper.
        lm_sended_list = pullToRefreshListView.getRefreshableView();
        // 加载listView
        adapter = new SendedListAdapter(SendedActivity.this);
        // The header is added before setAdapter, which older ListView versions require. The header
        // also takes position 0, so list rows start at position 1.
        lm_sended_list.addHeaderView(headView);
        lm_sended_list.setAdapter(adapter);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setMargins gets -2dp converted to pixels, whereas the -2 passed to setPadding below is
        // in raw pixels.
        layoutParams.setMargins(0, -SizeUtils.dp2px(this, 2.0f), 0, 0);
        pullToRefreshListView.setLayoutParams(layoutParams);
        pullToRefreshListView.setPadding(0, -2, 0, 0);
        pullToRefreshListView.setBackgroundResource(R.color.white);
        // Pull-up is the only paging gesture, so the pull-down handler below stays empty. Full
        // reloads come from the year picker instead.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false); // 拉动回弹
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a page is in flight, or after the last page, closes the indicator
                // at once. This means no duplicate or needless request is sent and the spinner
                // does not stay open.
                if (isEnd || isLoading) {
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    handleData(false);
                }
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                // getItemAtPosition goes through the header-aware adapter, so the header row
                // yields null and is ignored. Only real rows open ShowActivity with their rid.
                LMData item = (LMData) parent.getItemAtPosition(position);
                if (item != null) {
                    Intent intent = new Intent(SendedActivity.this, ShowActivity.class);
                    intent.putExtra("rid", item.getRid());
                    startActivity(intent);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 停止或手指拖动时加载图片，快速滑动（Fling）时暂停加载图片
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_IDLE) {
                    CommonApplication.getApp().glideResume(absListView.getContext());
                } else {
                    CommonApplication.getApp().glidePause(absListView.getContext());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 加载头像与名字
        CommonApplication.getApp().loadHeadImage((ImageView)headView.findViewById(R.id.lm_sended_who), CommonApplication.getApp().getLastUid(), "");
        // lm_total_sended is a format string that is filled with the last user's name.
        lm_sended_name.setText(String.format(lm_total_sended, CommonApplication.getApp().getLastName()));
        // 加载请求list
        getRedEnvelopeStatisticalByJid();
    }

    /**
     * Fetches the totals for curYearStr and, once they arrive, restarts the list. hideTipsDialog
     * closes the dialog opened by showLoading on both success and error.
     */
    public void getRedEnvelopeStatisticalByJid() {
        showLoading();
        final GetRedEnvelopeStatisticalRequest request = new GetRedEnvelopeStatisticalRequest();
        // jid is the last signed-in uid, the same id used for the header image and for the list
        // request.
        request.setJid(CommonApplication.getApp().getLastUid());
        request.setYear(curYearStr);
        // createTreeMap runs on an IO thread. The consumer then starts the REST call on the main
        // thread, and that call subscribes on IO again.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override	public Map<String, String> call()	throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                TreeMap<String, String> map = lmBean.createTreeMap(request);
                NBSRunnableInstrumentation.sufRunMethod(this);
                return map;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> map) throws Exception {
                lmBean.getRestClient().getRedEnvelopeStatisticalByJid(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<LMGetStatisticalByReceivedIdInfo>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(LMGetStatisticalByReceivedIdInfo info) {
                                hideTipsDialog();
                                // The list reload runs for every delivered response, even an
                                // unsuccessful one, and it runs before the header numbers update.
                                // An errored request leaves the list as it was.
                                handleData(true);
                                if (info != null && info.isSuccess()) {
                                    // The statistics change only on success. A successful answer
                                    // with null data shows zeros through refreshStatistical.
                                    refreshStatistical(info.getData());
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                Log.e("MLog", t.getMessage());
                                hideTipsDialog();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        });
    }

    /**
     * Requests one page for curYearStr: refresh=true restarts at page 1, while false loads
     * pageIndex. isLoading stays true until refreshList, a response without data, or an error
     * clears it.
     */
    public void handleData(final boolean refresh) {
        isLoading = true;
        if (refresh) {
            pageIndex = 1;
            // The old rows are cleared before the request is sent, so the list is empty while the
            // first page loads.
            adapter.clear();
        }
        final GetRedEnvelopeByJidRequest request = new GetRedEnvelopeByJidRequest();
        request.setJid(CommonApplication.getApp().getLastUid());
        request.setYear(curYearStr);
        request.setPageSize(String.valueOf(pageSize));
        // With pageSize 10, a refresh sends pageIndex "1". If that answer has hasNextPage true,
        // pageIndex becomes 2 and the next pull-up asks for page 2.
        request.setPageIndex(String.valueOf(pageIndex));
        Observable.fromCallable(new Callable<Map<String, String>>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override	public Map<String, String> call()	throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                TreeMap<String, String> map = lmBean.createTreeMap(request);
                NBSRunnableInstrumentation.sufRunMethod(this);
                return map;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> map) throws Exception {
                lmBean.getRestClient().getRedEnvelopeByJid(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LMGetRedEnvelopeByJidInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LMGetRedEnvelopeByJidInfo info) {
                        // The dialog is closed whether or not the response succeeded.
                        hideTipsDialog();
                        if (info != null && info.isSuccess()) {
                            loadMore = info.getData().isHasNextPage();
                            if (loadMore) {
                                // pageIndex advances only when another page exists. After the last
                                // page it keeps its value, and isEnd blocks further pulls.
                                pageIndex++;
                            }
                            isEnd = !loadMore;
                        }

                        // Rows are appended whenever the response carries data; otherwise the
                        // loading state and refresh indicator are still closed.
                        if (info != null && info.getData() != null) {
                            refreshList(info.getData().getList());
                        } else {
                            isLoading = false;
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideTipsDialog();
                        Log.e("MLog", String.valueOf(t.getMessage()));
                        // Clearing isLoading and the indicator here lets the user retry by pulling
                        // again.
                        isLoading = false;
                        pullToRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    /**
     * Appends rather than replaces. For a refresh, the old rows were already removed in handleData
     * before the request.
     */
    public void refreshList(List<LMData> lmList) {
        isLoading = false;
        adapter.addAll(lmList);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * Fills the header numbers. Null data is shown as a zero amount and a zero count.
     */
    public void refreshStatistical(LMGetStatisticalByReceivedIdInfo.Data data) {
        if (data != null) {
            lm_sended_money_sum.setText(StringUtil.formatDecimal(data.getTotalAmount()));
            lm_sended_luckymoney_number.setText(String.valueOf(data.getQuantity()));
        }else {
            lm_sended_money_sum.setText(StringUtil.formatDecimal(0.0));
            lm_sended_luckymoney_number.setText(String.valueOf(0));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is reported to the gesture instrumentation before normal dispatch, and the
        // default result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override places the super call between begin and end instrumentation
        // calls. onStop reports once, before super.
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
