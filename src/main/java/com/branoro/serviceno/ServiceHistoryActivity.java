/*
 * Shows the message history of one service account, chosen by the "sid" intent extra, in a
 * reversed list with pull-to-refresh and load-more paging. On start the account is loaded both
 * from the local database and from the server. The server result also stores a tone-free uppercase
 * pinyin letter back in the database, and each result sets the toolbar title and the adapter's
 * service info. History pages of 12 are fetched through handleMessage and fetchHistory, and
 * onServiceHistory commits the page number and passes the messages to refreshMessage. A failed
 * server lookup of the account shows its message and closes the screen.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.util.LocaleHelper;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.util.pinyin.PinyinFormat;
import com.branoro.map.sdk.util.pinyin.PinyinHelper;
import com.branoro.serviceno.adapter.SNChatAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.config.rx.transformer.BindingTransformer;
import serviceno.core.util.MessageHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;

@NBSInstrumented
public class ServiceHistoryActivity extends BaseActivity<CommonApplication> {
    /**
     * Intent extra key read by injectExtras; its value must be a Serializable Integer.
     */
    public static final String SID_EXTRA = "sid";
    public Object linkBeanHandler;
    public ServiceBean serviceBean;
    /**
     * Last page number whose response was taken in by onServiceHistory; load-more asks for the
     * page after it.
     */
    public int pageNo = 1;
    /**
     * Service id from the intent; fetchHistory sends no request while it is null or 0.
     */
    public Integer sid;
    /**
     * Account info last set by either lookup in handleData; the database lookup writes it from a
     * background thread.
     */
    public ServiceInfo curSubscribeInfo;
    public RecyclerView chat_list;
    public SmartRefreshLayout refreshLayout;
    public View empty_layout;
    /**
     * Kind of the latest history request, set by handleMessage and read when its response arrives
     * to pick which animation to finish and what to pass to the adapter.
     */
    public boolean isLoadMore;
    public SNChatAdapter adapter;
    public static final int pageSize = 12;
    /**
     * Latest history response, kept so load-more can stop asking once the server reports the last
     * page.
     */
    public Result<ServiceHistoryPage> lastPageResult;
    /**
     * Page number of the request in flight, copied into pageNo only when its response carries
     * data. Example: with pageNo 3, a load-more sets this to 4, and a failed request leaves pageNo
     * at 3, so the next load-more asks for 4 again.
     */
    public int pageNoTemp = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the whole creation, including the
        // requests started in afterViews.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        chat_list = findViewById(R.id.recycle_view);
        empty_layout = findViewById(R.id.empty_layout);
        // init must run first, because afterViews uses the adapter and needs sid for its first
        // requests.
        init();
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public TipsDialogDelegate getTipsDialogDelegate() {
        // A new delegate is built on every call.
        return new McTipsDialogDelegate(this);
    }

    private void afterViews() {
        setToolbarTitle(R.string.history_msg);
        // The returned handle is kept so onDestroy can unregister it.
        linkBeanHandler = ((CommonApplication) this.getApplication()).regLinkBean(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        chat_list.setLayoutManager(layoutManager);
        adapter.setReverseOrder(true);
        chat_list.setAdapter(adapter);
        chat_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads are paused while the list is dragged or settling and resumed when it
                // comes to rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            Glide.with(recyclerView.getContext()).resumeRequests();
                        } catch (Error error) {
                            Glide.get(recyclerView.getContext()).clearMemory();
                            error.printStackTrace();
                            MLog.e("Glide.get(ServiceHistoryActivity.this).clearMemory();-----------------");
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(recyclerView.getContext()).pauseRequests();
                        break;
                }
            }
        });
        refreshLayout.setEnableRefresh(true);//开启下拉刷新
        refreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        refreshLayout.setEnableOverScrollDrag(false);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        // Pull-to-refresh reloads page 1. pageNoTemp is reset after the request starts, but still
        // before its response is handled, because responses are delivered later on the main
        // thread.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            handleMessage(false, 1);
            pageNoTemp = 1;
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // When the last response said it was the final page, no request is made and both
            // animations close after 500 ms.
            if (lastPageResult != null && lastPageResult.getData() != null && lastPageResult.getData().isLastPage()) {
                refreshLayout.finishRefresh(500);
                refreshLayout.finishLoadMore(500);
            } else {
                // Asks for the page after the last committed one, storing that number in
                // pageNoTemp so onServiceHistory can commit it.
                handleMessage(true, pageNoTemp = pageNo + 1);
            }
        });
        refreshLayout.setEnableLoadMore(true);//开启加载功能
        // Account info and the first history page are requested together, and their results arrive
        // independently.
        handleData();
        handleMessage(false, 1);
    }

    /**
     * Loads the account from the local database and from the server in parallel; whichever
     * finishes last decides the title and the adapter's info.
     */
    private void handleData() {
        Observable.just(sid)
            .observeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .map(new Function<Integer, ServiceInfo>() {
                @Override
                public ServiceInfo apply(Integer integer) throws Exception {
                    // Runs on the io scheduler. If the lookup returns null, RxJava 2 rejects the
                    // null value, so the error consumer only logs it and the title stays
                    // unchanged.
                    curSubscribeInfo = new ServiceDao(ServiceHistoryActivity.this).findActiveBySid(sid);
                    return curSubscribeInfo;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ServiceInfo>() {
                @Override
                public void accept(ServiceInfo serviceInfo) throws Exception {
                    refreshView(serviceInfo);
                }

            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);

                }
            });
        // The id is sent as a string.
        ServiceBean.getInstance().getSnRestClient().getServiceById(sid + "")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .compose(new BindingTransformer<>())
            .map(new Function<Result<ServiceInfo>, Result<ServiceInfo>>() {
                @Override
                public Result<ServiceInfo> apply(Result<ServiceInfo> infoResult) {
                    // A response without data skips the database update and passes on unchanged.
                    if (infoResult.getData() != null) {
                        ServiceInfo serviceInfo = infoResult.getData();
                        // Index letter: the title converted to pinyin without tones, then
                        // uppercased.
                        String pinyin = PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE);
                        serviceInfo.setLetter(pinyin.toUpperCase());
                        try {
                            // Updates the existing row with the fetched info. A SQLException is
                            // only printed, and the response still goes on to onSuccess.
                            new ServiceDao(CommonApplication.getAppContext()).getDao().update(serviceInfo);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    return infoResult;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                @Override
                public void onFailed(Throwable e) {
                    // A failed server lookup shows the error text and closes the screen, even if
                    // the local lookup already set the title.
                    MessageHelper.getInstance(ServiceHistoryActivity.this).showMessage(e.getMessage());
                    ServiceHistoryActivity.this.finish();
                }

                @Override
                public void onSuccess(Result<ServiceInfo> infoResult) throws Exception {
                    ServiceInfo info = infoResult.getData();
                    // Replaces whatever the local lookup stored.
                    curSubscribeInfo = info;
                    refreshView(curSubscribeInfo);
                }

            });
    }

    /**
     * Starts the request, then records its kind. This order is enough because the field is read
     * only when the response is delivered later on the main thread.
     */
    private void handleMessage(boolean isLoadMore, int pageNo) {
        fetchHistory(sid, pageNo);
        this.isLoadMore = isLoadMore;
    }

    private void init() {
        adapter = new SNChatAdapter();
        serviceBean = ServiceBean.getInstance();
        injectExtras();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                // Throws ClassCastException if the extra is present but not an Integer. A missing
                // key leaves sid unchanged.
                sid = (Integer) extras.getSerializable(SID_EXTRA);
            }
        }
    }

    public void fetchHistory(Integer sid, int pageNo) {
        if (sid != null && sid != 0) {
            // The request is bound to the activity lifecycle through bindToLifecycle and asks for
            // pageSize items.
            serviceBean.getSnRestClient().getHistory(sid + "", pageNo, ServiceHistoryActivity.pageSize, null)
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(new BindingTransformer<>())
                    .subscribe(new SNRestObserver<Result<ServiceHistoryPage>>() {

                        @Override
                        public void onFailed(Throwable e) {
                            // A failure ends both animations, because this observer does not know
                            // which one is running. pageNo is not advanced.
                            MLog.e(e);
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onSuccess(Result<ServiceHistoryPage> result) throws Exception {
                            onServiceHistory(result);
                        }
                    });
        }
    }

    public void onServiceHistory(Result<ServiceHistoryPage> result) {
        List<ServicePushInfo> list = null;
        try {
            // Stored before the data is read, so even a response without data replaces the
            // previous one for the load-more check.
            lastPageResult = result;
            // A response without data throws here; the exception is logged, list stays null and
            // pageNo is not advanced.
            list = result.getData().getList();
            // Commits the requested page even when its list is empty.
            pageNo = pageNoTemp;
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // Messages are passed on only when a list was read. An empty list still goes through,
            // so the animation ends and the adapter gets the call.
            if (null != lastPageResult && list != null) {
                refreshMessage(list, isLoadMore);
            }
            // A null or empty list shows the no-more toast, including a first page with no history
            // at all.
            if (list == null || list.isEmpty()) {
                Toast.makeText(getAppContext(), R.string.no_more, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void afterCreateView(@Nullable View view) {
        Emojix.wrapView(view);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads sid from the new intent; no request is restarted here.
        injectExtras();
    }

    /**
     * Called from main-thread subscribers, so runOnUiThread runs the block at once. The adapter
     * receives the shared curSubscribeInfo, which can differ from the argument if the other lookup
     * has replaced it since.
     */
    private void refreshView(final ServiceInfo serviceInfo) {
        runOnUiThread(() -> {
            if (serviceInfo != null) {
                // The title is chosen by the current locale's string form.
                setToolbarTitle(serviceInfo.getServiceTitle(LocaleHelper.getLocale(getContext()).toString()));
                adapter.setServiceInfo(curSubscribeInfo);
            }
        });

    }

    /**
     * Ends the animation that matches the request kind, links every message to its push, updates
     * the adapter and toggles the empty view.
     */
    private void refreshMessage(final List<ServicePushInfo> list, boolean isLoadMore) {
        runOnUiThread(() -> {
            if (isLoadMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh();
            }
            if (list == null) {
                return;
            }
            for (ServicePushInfo servicePushInfo : list) {
                if (servicePushInfo == null || servicePushInfo.getMsgCollection() == null) {
                    continue;
                }
                for (ServiceMessageInfo message : servicePushInfo.getMsgCollection()) {
                    // Each message gets a new push object that holds only the parent's push id,
                    // not the parent itself.
                    ServicePushInfo pushInfo = new ServicePushInfo();
                    pushInfo.setPushId(servicePushInfo.getPushId());
                    message.setServicePush(pushInfo);
                }
            }
            adapter.updateMessages(isLoadMore, list);
            // Decided by the adapter's total item count, not by the size of this page.
            if (adapter.getItemCount() <= 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    /**
     * 插件埋点的代码
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported to instrumentation before normal dispatch.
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
        // Each lifecycle override brackets the super call with instrumentation begin and end
        // calls; onStop reports once before super.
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
