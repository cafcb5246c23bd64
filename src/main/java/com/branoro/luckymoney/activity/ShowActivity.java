/*
 * Shows one red envelope's details, with a list header describing the envelope and a paged list of
 * its claims below. handleData fetches a page by building the request map on an I/O thread,
 * calling the REST client and preloading sendee profiles; refreshUi then renders curLmData into
 * the header, the footer button and the adapter. Pull-up loads the next page, guarded by isLoading
 * and isEnd, and pageIndex advances only when the server reports another page. The footer button
 * opens a contact chooser whose result feeds handleAgain, and editing a row's message goes through
 * SendMessageActivity, handleSendMessage and refreshMessage, linked by messagePostion.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarezo.base.BaseActivity;
import com.drarezo.util.SizeUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.adapter.ShowListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SaveMessageRequest;
import com.branoro.luckymoney.rest.request.SendRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * 红包详情展示
 */
@NBSInstrumented
public class ShowActivity extends BaseActivity<CommonApplication> {

    /**
     * Request code for the message editor; the contact chooser uses 100, so the two results stay
     * apart in onActivityResult.
     */
    public static final int REQUEST_MESSAGE = 200;// 修改留言

    /**
     * Next page to request, starting at 1; a refresh resets it to 1, and it is raised only after a
     * reply says another page exists.
     */
    public int pageIndex = 1;

    /**
     * Page size sent with every details request.
     */
    public int pageSize = 10;

    /**
     * Strings and views bound by ButterKnife in onCreate; they are null until ButterKnife.bind
     * runs.
     */
    @BindString(R2.string.lm_luckymoney)
    public String lm_luckymoney;
    @BindString(R2.string.lm_luckymoney_detail)
    public String lm_luckymoney_detail;
    @BindString(R2.string.lm_already_got)
    public String lm_already_got;
    @BindString(R2.string.lm_whose_luckymoney)
    public String lm_whose_luckymoney;
    @BindString(R2.string.lm_whose_directional_luckymoney)
    public String lm_whose_directional_luckymoney;
    //指定发送给xxx
    @BindString(R2.string.lm_show_direct_members)
    public String lm_show_direct_members;
    @BindView(R2.id.title_layout)
    public RelativeLayout title_layout;
    @BindView(R2.id.title_tv)
    public TextView title_tv;
    @BindView(R2.id.empty)
    public View empty_layout;
    @BindView(R2.id.lm_show_footerbt)
    public TextView lm_show_footerbt;

    /**
     * Header views, looked up in afterViews from the inflated list header because they live there
     * rather than in the activity layout.
     */
    public TextView lm_show_dir_names;
    public ImageView lm_show_who;
    public TextView lm_show_name;
    public TextView lm_show_greeting;
    public TextView lm_show_mySplitAmount;
    public TextView lm_show_status;
    public ImageView lm_show_type;

    public TextView lm_show_sorry;
    public TextView lm_show_tochange;

    @BindView(R2.id.show_layout)
    public View show_layout;
    @BindView(R2.id.pullToRefreshListView)
    public PullToRefreshListView pullToRefreshListView;

    /**
     * The ListView inside the pull-to-refresh wrapper; the header is added to it as a list header.
     */
    public ListView listView;
    public ShowListAdapter adapter;

    /**
     * Envelope id taken from the launching intent, or 0 when the extra is missing; every request
     * built here sends it.
     */
    public int rid;
    /**
     * Adapter position of the row whose message is being edited. showSendMessage sets it and
     * refreshMessage reads it back after the save succeeds.
     */
    public int messagePostion;
    /**
     * Set before each request and cleared in refreshUi or on failure, so a pull-up while a page is in flight
     * only ends the refresh animation.
     */
    public boolean isLoading;
    /**
     * True once a reply says there is no next page; a pull-up then only ends the refresh
     * animation.
     */
    public boolean isEnd;
    /**
     * The last hasNextPage value reported by the server.
     */
    public boolean loadMore;
    /**
     * Source of the REST client and the request-map builder used by every call here.
     */
    public LMBean lmBean;
    /**
     * Details from the latest successful reply. They are kept when a later reply fails and stay
     * null until the first success, and while null, refreshUi and handleChat do nothing.
     */
    public LMData curLmData;

    /**
     * No action bar and no swipe-back; the screen draws its own title bar, whose background fades
     * in as the list scrolls.
     */
    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_show);
        ButterKnife.bind(this);
        // Any exception while reading the intent or building the views is only printed, leaving
        // the screen without loaded data.
        try {
            rid = getIntent().getIntExtra("rid", 0);

            lmBean = LMBean.getInstance(this);

            // afterViews needs lmBean and rid, because it ends by starting the first load.
            afterViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void afterViews() {
        title_tv.setText(lm_luckymoney_detail);
        empty_layout.setVisibility(View.GONE);

        View headerView = getLayoutInflater().inflate(R.layout.view_lm_show_header, null);
        lm_show_dir_names = (TextView) headerView.findViewById(R.id.lm_show_dir_names);
        lm_show_who = (ImageView) headerView.findViewById(R.id.lm_show_who);
        lm_show_name = (TextView) headerView.findViewById(R.id.lm_show_name);
        lm_show_greeting = (TextView) headerView.findViewById(R.id.lm_show_greeting);
        lm_show_mySplitAmount = (TextView) headerView.findViewById(R.id.lm_show_mySplitAmount);
        lm_show_status = (TextView) headerView.findViewById(R.id.lm_show_status);
        lm_show_type = (ImageView) headerView.findViewById(R.id.lm_show_type);
        lm_show_sorry = (TextView) headerView.findViewById(R.id.lm_show_sorry);
        lm_show_tochange = (TextView) headerView.findViewById(R.id.lm_show_tochange);
        lm_show_tochange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LMBean.getInstance(getActivity()).openWallet();//打开钱包
            }
        });

        // The header sits inside the list so it scrolls away with the rows, which is the movement
        // the title fade below measures.
        listView = pullToRefreshListView.getRefreshableView();
        listView.addHeaderView(headerView);

        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        adapter = new ShowListAdapter(this);
        // Only pulling from the end is enabled, and it serves as load-more; pull-down does
        // nothing.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up during a load or after the last page must still end the refresh, or
                // the footer spinner would stay visible.
                if ((!isEnd) && (!isLoading)) {
                    handleData(false);
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        // Converted to pixels: the title becomes fully opaque after 50dp of scroll, and rows are
        // taken as 60dp high when estimating the offset.
        final int alphaDistance = SizeUtils.dp2px(getContext(), 50);
        final int rowHeight = SizeUtils.dp2px(getContext(), 60);
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int scrollY = getScrollY(rowHeight);

                int alpha = 0;

                // Alpha grows linearly with scroll. For example, with alphaDistance 150px and
                // scrollY 75px, 75/150*255 = 127.5, which is cast down to 127.
                if (scrollY <= 0) {
                    alpha = 0;
                } else if (scrollY > 0 && scrollY < alphaDistance) {
                    alpha = (int) (((float) scrollY) / alphaDistance * 255);
                } else {
                    alpha = 255;
                }
                // The title bar keeps the red 238,95,80, and only its opacity changes.
                title_layout.setBackgroundColor(Color.argb(alpha, 238, 95, 80));

            }
        });
        // The first load runs with refresh true, which clears the list and shows the loading
        // dialog.
        handleData(true);
    }

    /**
     * Estimates how far the list has scrolled, since a ListView gives no total offset. Each
     * position above the first visible one, the header included, counts as itemHeight, plus
     * however far that first child is pushed above the top. Example: first visible position 2,
     * itemHeight 180px and child top -30 give 30 + 360 = 390. Returns 0 while the list has no
     * children.
     */
    public int getScrollY(int itemHeight) {
        ListView lv = pullToRefreshListView.getRefreshableView();

        View view = lv.getChildAt(0);
        if (view == null) {
            return 0;
        }

        int injectY = lv.getFirstVisiblePosition() * itemHeight;

        int top = view.getTop();

        int y = -top + injectY;
        return y;
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.lm_redee);
    }

    @OnClick(R2.id.backimv)
    public void clickBack() {
        finish();
    }

    /**
     * 加载红包详情，refresh 为 true 时从第一页重新加载
     *
     * @param refresh
     */
    public void handleData(boolean refresh) {
        // Set before anything else, so a pull-up that arrives while this request runs is ignored.
        isLoading = true;
        // A refresh starts over at page 1 and empties the adapter, so refreshUi's contains check
        // refills the list from scratch.
        if (refresh) {
            pageIndex = 1;
            adapter.clear();
            showLoading();
        }


        final GetRedEnvelopeRequest request = new GetRedEnvelopeRequest();
        request.setRid(String.valueOf(rid));
        request.setDtlPageIndex(String.valueOf(pageIndex));
        request.setDtlPageSize(String.valueOf(pageSize));
        // The current user's id, sent with the page request.
        String jid = CommonApplication.getApp().getLastUid();
        request.setJid(jid);
        // The request map is built inside fromCallable so the work runs on the I/O thread chosen
        // by subscribeOn; concatMap then issues the REST call in the same stream.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io()).concatMap(new Function<Map<String, String>, ObservableSource<LMRedEnvelopeInfo>>() {
            @Override
            public ObservableSource<LMRedEnvelopeInfo> apply(Map<String, String> stringStringTreeMap) throws Exception {
                return lmBean.getRestClient().getRedEnvelope(stringStringTreeMap);
            }

        }).doOnNext(new Consumer<LMRedEnvelopeInfo>() {
            // Runs on the background thread before the result moves to the main thread. For a
            // successful reply with sendees, it blocks until their profiles are preloaded, so the
            // preload finishes before refreshUi asks for the same ids' nicknames. Errors from the
            // preload go to the empty observer and do not fail the page load.
            @Override
            public void accept(LMRedEnvelopeInfo lmRedEnvelopeInfo) throws Exception {
                if (lmRedEnvelopeInfo != null && lmRedEnvelopeInfo.isSuccess() && !TextUtils.isEmpty(lmRedEnvelopeInfo.getData().getSendee())) {
                    // sendee is a comma-separated list of ids; for example, "a,b" gives two ids.
                    String[] sendees = lmRedEnvelopeInfo.getData().getSendee().split(",");
                    if (sendees != null && sendees.length > 0) {
                        Observable listObservable = getAppContext().preLoadUsers(sendees);
                        if (listObservable != null) {
                            listObservable.compose(bindToLifecycle()).blockingSubscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object groupMembers) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    }
                }
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LMRedEnvelopeInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LMRedEnvelopeInfo lmRedEnvelopeInfo) {
                // The loading dialog is hidden on every outcome, although in this method only a
                // refresh shows it.
                hideTipsDialog();
                if (lmRedEnvelopeInfo != null && lmRedEnvelopeInfo.isSuccess()) {
                    curLmData = lmRedEnvelopeInfo.getData();
                    // pageIndex advances only when another page exists; otherwise isEnd blocks
                    // further pull-ups.
                    loadMore = curLmData.getRedEnvelopeDtls().isHasNextPage();
                    if (loadMore) {
                        pageIndex++;
                    }
                    isEnd = !loadMore;
                }
                // Called even for an unsuccessful reply, so isLoading is cleared and any earlier
                // data is rendered again.
                refreshUi();
            }

            @Override
            public void onError(Throwable e) {
                hideTipsDialog();
                // On an error refreshUi is not called, so isLoading is cleared and the refresh
                // ended here, letting a later pull-up try again.
                isLoading = false;
                pullToRefreshListView.onRefreshComplete();
                Log.e("MLog", String.valueOf(e.getMessage()));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * 刷新页面
     */
    public void refreshUi() {
        // Cleared first, so the early return below still releases the pull-up guard.
        isLoading = false;

        if (curLmData == null) {
            return;
        }
        // Avatar of the envelope's sender id.
        getAppContext().loadHeadImage(lm_show_who, curLmData.getJid(), "");
        if (!TextUtils.isEmpty(curLmData.getMessage())) {
            lm_show_greeting.setText(curLmData.getMessage());

            lm_show_greeting.setVisibility(View.VISIBLE);
        } else {

            lm_show_greeting.setVisibility(View.GONE);
        }
        //我的拆分金额不大于0时不显示
        if (curLmData.getMySplitAmount() > 0) {
            lm_show_mySplitAmount.setVisibility(View.VISIBLE);
            lm_show_tochange.setVisibility(View.VISIBLE);
            // The sorry text is hidden only when the user received an amount; the else branch
            // leaves its visibility as it was.
            lm_show_sorry.setVisibility(View.GONE);
            lm_show_mySplitAmount.setText(StringUtil.formatDecimal(curLmData.getMySplitAmount()));
        } else {
            lm_show_mySplitAmount.setVisibility(View.GONE);
            lm_show_tochange.setVisibility(View.GONE);
        }

        if (LMType.Direct == LMType.getLmType(curLmData.getType())) {//如果是定向红包类型
            lm_show_dir_names.setVisibility(View.VISIBLE);
            String name = "";
            // Each sendee id is replaced by its nickname when one is known, then the results are
            // joined with commas. For ids "a,b" where only "a" has nickname "nickA", this gives
            // "nickA,b".
            String[] sendees = curLmData.getSendee().split(",");
            StringBuilder sb = new StringBuilder();
            for (String s : sendees) {
                if (getAppContext().getNickName(s) != null) {
                    s = getAppContext().getNickName(s);
                }
                sb.append(s).append(",");
            }

            // Drops the comma added after the last name. An empty sendee splits into one empty id,
            // which leaves an empty name, and the text is then left unchanged.
            name = sb.substring(0, sb.length() - 1);
            if (!TextUtils.isEmpty(name)) {
                lm_show_dir_names.setText(String.format(lm_show_direct_members, name));
            }
        } else {
            lm_show_dir_names.setVisibility(View.GONE);
        }

        // Header title and type badge by type: Common and Direct hide the badge, Lucky shows it,
        // and Direct uses the directional title string.
        LMType lmType = LMType.getLmType(curLmData.getType());
        switch (lmType) {
            case Common:
                getAppContext().loadProfile(lm_show_name, getString(R.string.lm_whose_luckymoney), curLmData.getJid(), null);
                lm_show_type.setVisibility(View.GONE);
                break;
            case Lucky:
                getAppContext().loadProfile(lm_show_name, getString(R.string.lm_whose_luckymoney), curLmData.getJid(), null);
                lm_show_type.setVisibility(View.VISIBLE);
                break;
            case Direct:
                getAppContext().loadProfile(lm_show_name, getString(R.string.lm_whose_directional_luckymoney), curLmData.getJid(), null);
                lm_show_type.setVisibility(View.GONE);
                break;
        }
        // Status text depends on whether all shares are taken and whether the viewer is the sender
        // (jid equal to the current user). The sender sees amounts, while others see counts and,
        // once all shares are taken, the duration.
        if (curLmData.isSplitOver()) {
            if (!TextUtils.isEmpty(curLmData.getJid()) && TextUtils.equals(curLmData.getJid(), CommonApplication.getApp().getLastUid())) {
                lm_show_status.setText(String.format(getString(R.string.lm_splitover_sec_of_me),
                        curLmData.getQuantity(),
                        StringUtil.formatDecimal(curLmData.getTotalAmount()),
                        StringUtil.formatDuring(curLmData.getDuration())));
            } else {
                lm_show_status.setText(String.format(getString(R.string.lm_splitover_sec_of_other),
                        curLmData.getQuantity(),
                        StringUtil.formatDuring(curLmData.getDuration())));
            }
        } else {
            if (!TextUtils.isEmpty(curLmData.getJid()) && TextUtils.equals(curLmData.getJid(), CommonApplication.getApp().getLastUid())) {
                lm_show_status.setText(String.format(getString(R.string.lm_already_got_of_me),
                        curLmData.getReceivedCount(),
                        curLmData.getQuantity(),
                        StringUtil.formatDecimal(curLmData.getSplitAmount()),
                        StringUtil.formatDecimal(curLmData.getTotalAmount())));
            } else {
                lm_show_status.setText(String.format(getString(R.string.lm_already_got_of_other),
                        curLmData.getQuantity(),
                        curLmData.getReceivedCount()));
            }
        }
        // Copied into a final local so the click listener below can use it.
        final LMType finalLmType = lmType;
        // Stays 0 if the expiry time fails to parse, which the check below treats as not yet
        // expired. A positive value means the expiry time has passed; for example, an expiry one
        // second ago gives 1000.
        long millisPastExpiry = 0l;
        try {
            // Parsed in the device's default time zone with the pattern yyyy-MM-dd HH:mm:ss.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(curLmData.getExpiredTime());
            Date now = Calendar.getInstance().getTime();
            long time = now.getTime() - date.getTime();
            millisPastExpiry = time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Resending is only offered when jid is "", nothing is used up, the type is Lucky or
        // Common, and the envelope has not expired.
        if (curLmData.getJid().equals("") && !curLmData.isSplitOver()
                && (curLmData.getType() == LMType.Lucky.getType() || curLmData.getType() == LMType.Common.getType())
                && millisPastExpiry <= 0) {
            lm_show_footerbt.setVisibility(View.VISIBLE);
            lm_show_footerbt.setText(getString(R.string.lm_send_again));

            lm_show_footerbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the contact chooser with the envelope's quantity and type; its result
                    // comes back to onActivityResult with request code 100.
                    Intent intent = new Intent(ShowActivity.this, ChooseContactGroupActivity.class);
                    intent.putExtra("quantity", curLmData.getQuantity());
                    intent.putExtra("type", finalLmType);
                    startActivityForResult(intent, 100);
                }
            });
        } else {
            lm_show_footerbt.setVisibility(View.GONE);
        }

        // A row is added only when the adapter does not already contain it, as judged by contains,
        // so reloading a page does not duplicate rows.
        List<RedEnvelopeDtlsList> list = curLmData.getRedEnvelopeDtls().getList();
        for (RedEnvelopeDtlsList l : list) {
            if (!adapter.getItems().contains(l)) {
                adapter.add(l);
            }
        }
        adapter.setType(lmType);//加入红包类型
        adapter.notifyDataSetChanged();
        // Ends the pull-up animation started by onPullUpToRefresh.
        pullToRefreshListView.onRefreshComplete();
    }


    /**
     * 再次发送红包
     *
     * @param received_id
     * @param received_ids
     */
    public void handleAgain(final String received_id, final String received_ids) {
        // received_id is always set, even as an empty string, but received_ids is set only when
        // the chooser returned a non-empty list.
        final SendRedEnvelopeRequest request = new SendRedEnvelopeRequest();
        request.setRid(String.valueOf(rid));
        request.setReceived_id(received_id);
        if (!TextUtils.isEmpty(received_ids)) {
            request.setReceived_ids(received_ids);
        }

        // The map is built on an I/O thread; SendRedEnvelopeConsumer then starts the send call
        // from the main thread and runs it on I/O.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SendRedEnvelopeConsumer(this, received_id));


    }

    /**
     * 组装再次发送红包后的消息参数
     *
     * @param received_id
     * @param sendRedrecordId
     */
    public void handleChat(String received_id, int sendRedrecordId) {
        // Every value comes from curLmData, so nothing is built before the first details load.
        if (curLmData == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("actionType", "2");
        map.put("jid", String.valueOf(curLmData.getJid()));
        map.put("rid", String.valueOf(curLmData.getRid()));
        map.put("type", String.valueOf(curLmData.getType()));
        map.put("message", curLmData.getMessage());
        map.put("sendRecordId", String.valueOf(sendRedrecordId));
    }


    /**
     * Remembers which row is being edited, then opens the message editor without a transition
     * animation; the result returns with REQUEST_MESSAGE.
     */
    public void showSendMessage(View view, int postion) {
        messagePostion = postion;//记住你要修改的位置
        Intent intent = new Intent(this, SendMessageActivity.class);
        startActivityForResult(intent, REQUEST_MESSAGE);
        overridePendingTransition(0, 0);
    }

    /**
     * Saves the edited message for the current user on this envelope. The request map is built on
     * an I/O thread, SaveMessageConsumer sends it, and on success refreshMessage updates the row.
     */
    public void handleSendMessage(String message) {
        final SaveMessageRequest request = new SaveMessageRequest();
        request.setRid(String.valueOf(rid));
        String jid = CommonApplication.getApp().getLastUid();
        request.setJid(jid);
        request.setMsg(message);

        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaveMessageConsumer(this, message));

    }

    public void refreshMessage(String message) {

        // Writes the saved text into the row remembered in messagePostion and redraws; a null item
        // leaves the list untouched.
        RedEnvelopeDtlsList redEnvelopeDtlsList = adapter.getItem(messagePostion);
        if (redEnvelopeDtlsList != null) {
            redEnvelopeDtlsList.setMessage(message);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results other than RESULT_OK, such as a cancelled chooser, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {

                // Extras are read only when present, so a missing jid or jids arrives as an empty
                // string; jids are joined with commas.
                String id = "";
                if (intent.hasExtra("jid")) {
                    id = intent.getStringExtra("jid");
                }
                String ids = "";
                if (intent.hasExtra("jids")) {
                    ids = StringUtil.listToString(intent.getStringArrayExtra("jids"), ',');
                }
                handleAgain(id, ids);
            } else if (requestCode == REQUEST_MESSAGE) {

                // A result without a message extra sends nothing.
                if (intent.hasExtra("message")) {
                    String msg = intent.getStringExtra("message");
                    handleSendMessage(msg);
                }
            }
        }
    }

    public static final String TAG = ShowActivity.class.getSimpleName();

    /**
     * This override and the lifecycle overrides below only wrap the base behaviour with
     * instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onStop() {
        // Here the instrumentation call comes before super, with no matching end call, unlike the
        // begin/end pairs in the other lifecycle methods.
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
