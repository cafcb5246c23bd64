/*
 * Shows a paged list of services from a REST client, with pull-to-refresh, load-more, a search
 * header and per-item subscribe buttons. onCreate finds the views, then init builds the inflater,
 * adapter and shared ServiceBean, and afterViews wires listeners and requests page 1. handleData
 * fetches a page off the main thread and hands the list to refreshView, which replaces or appends
 * adapter data. Subscribe taps record the chosen item in curAddServiceInfo, and a later ADD event
 * for that service id opens its chat screen.
 */
package com.branoro.serviceno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drarezo.base.BaseActivity;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.adapter.ServiceListAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServicePage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.config.rx.transformer.BindingTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ServiceAddActivity extends BaseActivity<CommonApplication> {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recycleView;

    /**
     * Number of the last page that loaded successfully; handleData sets it only in onSuccess, so a
     * failed or data-less request leaves it unchanged and load-more retries the same next page.
     */
    public int page = 1;
    public ServiceListAdapter serviceListAdapter;
    public ServiceBean serviceBean;
    public LayoutInflater inflater;

    /**
     * Item whose subscribe button was tapped last; onEvent compares ADD events against its sid to
     * decide whether to open its chat or close this screen.
     */
    public ServiceInfo curAddServiceInfo = null;

    @Override
    public void afterCreateView(@Nullable View contentView) {
        // Runs Emojix.wrapView on the whole content view once it is created.
        Emojix.wrapView(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // The view lookups below must come before init and afterViews, since afterViews configures
        // refreshLayout and recycleView directly.
        setContentView(R.layout.sn_activity_service_add);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pull_refresh_layout);
        recycleView = (RecyclerView) findViewById(R.id.recycle_view);
        init();
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    private View getHeaderView() {
        // Uses the inflater set in init, so this must only be called after init has run.
        View headerView = inflater.inflate(R.layout.view_service_search, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(getBaseContext(), 56)));
        headerView.setOnClickListener((View v) -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            try {
                Intent intent = new Intent();
                // Builds an implicit action from the app's package name, so the search screen is
                // resolved at runtime rather than by class.
                intent.setAction(getApplicationContext().getPackageName() + ".V5SearchActivity");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("type_extra", 32);
                startActivity(intent);
            } catch (Exception e) {
                MLog.e(e);
                startActivity(new Intent(ServiceAddActivity.this, ServiceSearchActivity.class));
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        return headerView;
    }

    private void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts with no data; rows arrive later through refreshView.
        serviceListAdapter = new ServiceListAdapter(null);
        serviceBean = ServiceBean.getInstance();
    }


    public void afterViews() {
        setToolbarTitle(getString(R.string.service_add));
        disableToolbarElevation();
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(serviceListAdapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always reloads page 1 without the loading dialog; refreshView then
                // replaces the list because curPage is 1.
                handleData(1, false);
            }

        });

        // Load more: request the page after the last one loaded
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                handleData(page + 1, false);
            }
        });


        // The empty view and header are set after binding to the RecyclerView, and the header
        // shifts adapter positions by getHeaderLayoutCount.
        serviceListAdapter.bindToRecyclerView(recycleView);
        serviceListAdapter.setEmptyView(R.layout.view_common_listview_empty);
        serviceListAdapter.setHeaderView(getHeaderView());
        serviceListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can return null for an unmatched position, so the tap is ignored rather
                // than launching the detail screen.
                ServiceInfo serviceInfo = (ServiceInfo) adapter.getItem(position);
                if (serviceInfo == null) {
                    return;
                }

                Intent intent = new Intent(ServiceAddActivity.this, ServiceDetailActivity.class);
                intent.putExtra("sid", serviceInfo.getSid());
                // The item is cast to Parcelable so the whole ServiceInfo travels in the intent
                // next to its sid.
                intent.putExtra("serviceNo", (Parcelable) serviceInfo);
                startActivity(intent);
            }
        });
        serviceListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_subscribe) {
                    // Stored before addSubscribe so that the ADD event it leads to can be matched
                    // back to this row.
                    curAddServiceInfo = serviceListAdapter.getItem(position);
                    serviceBean.addSubscribe(curAddServiceInfo);
                }
            }
        });
        // The first load shows the loading dialog; later refreshes rely on the pull header
        // instead.
        handleData(1, true);
    }

    public void handleData(final int curPage, final boolean showLoading) {
        // With no last uid the request is skipped entirely, so no dialog is shown and the refresh
        // and load-more indicators are not finished here.
        if (TextUtils.isEmpty(getAppContext().getLastUid())) {
            return;
        }
        serviceBean.getSnRestClient().getServiceAll(curPage)
                .subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                if (showLoading) {
                    showLoading();
                }
            }

        }).compose(new BindingTransformer<Result<ServicePage>>()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                hideTipsDialog();
            }
        }).subscribe(new SNRestObserver<Result<ServicePage>>() {
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }

            @Override
            public void onSuccess(Result<ServicePage> result) throws Exception {
                // A result without data leaves the list, the load-more state and page untouched.
                if (result.getData() == null) return;
                // Load-more stays enabled only while the server reports a next page, which stops
                // onLoadMore from requesting past the end.
                refreshLayout.setEnableLoadMore(result.getData().isHasNextPage());
                List<ServiceInfo> serviceInfoList = result.getData().getList();
                // Any page other than 1 is treated as load-more and appended; e.g. after page 2
                // loads, page becomes 2 and the next load-more asks for 3.
                refreshView(serviceInfoList, curPage != 1);
                page = curPage;
            }
        });
    }

    @Override
    public void hideTipsDialog() {
        super.hideTipsDialog();
        // Both indicators are finished with a 500 ms delay, whichever one started the request.
        refreshLayout.finishLoadMore(500);
        refreshLayout.finishRefresh(500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        switch (event.getAction()) {
            // REFRESH and DELETE both reload page 1 silently, replacing the current list.
            case REFRESH:
                handleData(1, false);
                break;
            case ADD:
                // The sid is turned into a string with + "" so it can be compared to the event's
                // string id.
                if (curAddServiceInfo != null && TextUtils.equals(event.getServiceId(), curAddServiceInfo.getSid() + "")) {
                    int index = serviceListAdapter.getData().indexOf(curAddServiceInfo);
                    curAddServiceInfo.setHasSubed(true);
                    // The header count is added because adapter data indices do not include the
                    // header row.
                    serviceListAdapter.notifyItemChanged(index + serviceListAdapter.getHeaderLayoutCount());
                    Intent intent = new Intent(ServiceAddActivity.this, ServiceChatActivity.class);
                    intent.putExtra("sid", curAddServiceInfo.getSid());
                    intent.putExtra("need_welcome", true);
                    startActivity(intent);
                } else {
                    // An ADD event that does not match the pending item, or arrives with none
                    // pending, closes this screen.
                    finish();
                }
                break;
            case DELETE:
                handleData(1, false);

                break;
        }

    }


    public void refreshView(final List<ServiceInfo> serviceInfoList, final boolean isLoadMore) {
        // Posted to the UI thread so adapter updates happen there even though the caller is not
        // checked.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // A null or empty page only shows the no-more toast; the existing rows stay as
                // they are, even on a page-1 refresh.
                if (serviceInfoList == null || serviceInfoList.isEmpty()) {
                    Toast.makeText(getAppContext(), R.string.no_more, Toast.LENGTH_SHORT).show();
                } else {
                    if (!isLoadMore) {
                        // setNewData replaces every row, while addData appends below the rows
                        // already shown.
                        serviceListAdapter.setNewData(serviceInfoList);
                    } else {
                        serviceListAdapter.addData(serviceInfoList);
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The instrumentation hook records the event before normal dispatch, and the return value
        // is the superclass result unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key code, then returns whatever the superclass returns.
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the superclass call with begin and end instrumentation
        // hooks and adds no other behaviour.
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
        // Unlike the other lifecycle hooks, stop is reported once, before the superclass call.
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
