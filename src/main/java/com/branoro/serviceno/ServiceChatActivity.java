package com.branoro.serviceno;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.mika.biz.MikaSceneBizKt;
import com.branoro.serviceno.adapter.SNChatAdapter;
import com.branoro.serviceno.adapter.ServiceSubMenuAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceMenuDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceMenuInfo;
import com.branoro.serviceno.info.ServiceMikaInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.aspect.MainAspect;
import app.config.rx.transformer.BindingTransformer;
import app.im.manager.SessionManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The chat of one service number, opened with its id as the int extra "sid" ("need_welcome" after a
 * subscription asks the number's welcome text). It shows the number's pushes kept in the service
 * database, newest last (older ones on pull), after saving the server's latest there; under them the
 * number's menu: a "view" button opens its page, a "click" button sends its key, the Mika scene of
 * that code, whose answer comes back as a push; a Mika card's button invokes the card's scene with
 * the card's values. Opening it marks the number's session read (MainAspect recounts the
 * service-number aid after init). A page that opened it for a result gets "msg" when the number
 * can't be had.
 */
public class ServiceChatActivity extends McBaseActivity {
    private static final JoinPoint.StaticPart ajc$tjp_0 = new Factory("ServiceChatActivity.java", ServiceChatActivity.class)
            .makeSJP("method-execution", new Factory("ServiceChatActivity.java", ServiceChatActivity.class)
                    .makeMethodSig("0", "init", "com.branoro.serviceno.ServiceChatActivity", "", "", "", "void"), 28);
    public static final String SID_EXTRA = "sid";
    public static final int PAGE_SIZE = 20;
    private int sid;
    private boolean needWelcome;
    private ServiceBean serviceBean;
    private ServiceInfo serviceInfo;
    private SNChatAdapter adapter;
    private RecyclerView chatList;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout menuLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_service_chat);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        chatList = findViewById(R.id.recycle_view);
        menuLayout = findViewById(R.id.sn_menu_layout);
        init();
        afterViews();
    }

    void init() {
        sid = getIntent().getIntExtra(SID_EXTRA, 0);
        needWelcome = getIntent().getBooleanExtra("need_welcome", false);
        serviceBean = ServiceBean.getInstance();
        adapter = new SNChatAdapter();
        adapter.setLongClickHandler((view, push, info) -> onCardAction(push));
        markRead();
        // woven: MainAspect's advice after init
        MainAspect.getInstance().onServiceChatInit(Factory.makeJP(ajc$tjp_0, this, this));
    }

    private void afterViews() {
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> loadPushes(true));
        serviceInfo = serviceBean.fetchSubscribeLocal(sid);
        refreshTitle();
        showMenu(new ServiceMenuDao(this).getMenu(sid));
        loadPushes(false);
        serviceBean.fetchSubscribe(sid, (info, result) -> runOnUiThread(() -> onServiceInfo(info, result)), false);
    }

    /** The number as the server has it: its latest pushes and menu are asked for, and its welcome once. */
    private void onServiceInfo(ServiceInfo info, Result result) {
        if (info == null) {
            if (serviceInfo == null) {
                ToastUtils.showShort(this, result.getMsg());
                setResult(RESULT_CANCELED, new Intent().putExtra("msg", result.getMsg()));
                finish();
            }
            return;
        }
        serviceInfo = info;
        refreshTitle();
        fetchPushes();
        fetchMenu();
        if (needWelcome) {
            needWelcome = false;
            String lang = ServiceBean.languageMap.get(LocaleHelper.getLocale(this).toString());
            serviceBean.welcome(lang == null ? "cn_ZH" : lang, sid, info, null);
        }
    }

    private void refreshTitle() {
        if (serviceInfo != null) {
            setToolbarTitle(serviceInfo.getServiceTitle(LocaleHelper.getLocale(getContext()).toString()));
            adapter.setServiceInfo(serviceInfo);
        }
    }

    /**
     * The server's newest pushes not kept yet are saved (one the IM delivered is kept, the ones before it may not
     * be), then the list reloads.
     */
    private void fetchPushes() {
        serviceBean.getSnRestClient().getHistory(sid + "", 1, PAGE_SIZE, null)
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .map(result -> {
                    if (result.isSuccess() && result.getData() != null) {
                        List<ServicePushInfo> fresh = new ArrayList<>();
                        for (ServicePushInfo push : result.getData().getList()) {
                            if (new ServicePushDao(this).findByPushId(push.getPushId()) == null) {
                                fresh.add(push);
                            }
                        }
                        serviceBean.savePush(fresh, serviceInfo);
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new SNRestObserver<Result<ServiceHistoryPage>>() {
                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onSuccess(Result<ServiceHistoryPage> result) {
                        loadPushes(false);
                        markRead();
                    }
                });
    }

    private void fetchMenu() {
        serviceBean.getSnRestClient().getMenu(sid + "")
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new SNRestObserver<Result<ServiceMenu>>() {
                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onSuccess(Result<ServiceMenu> result) {
                        List<ServiceMenuInfo> menus = result.getData() == null ? null : result.getData().getButton_list();
                        new ServiceMenuDao(getContext()).saveMenu(sid, menus);
                        showMenu(menus);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    /** The kept pushes, oldest first: the newest (at least as many as shown), or the page before the shown ones. */
    private void loadPushes(boolean older) {
        int from = older ? adapter.getItemCount() : 0;
        int size = older ? PAGE_SIZE : Math.max(PAGE_SIZE, adapter.getItemCount());
        Observable.fromCallable(() -> {
                    List<ServicePushInfo> list = new ServicePushDao(getContext()).queryPage(sid, from, size);
                    Collections.reverse(list);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    refreshLayout.finishRefresh();
                    adapter.updateMessages(older, list);
                    if (!older && adapter.getItemCount() > 0) {
                        chatList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, MLog::e);
    }

    private void markRead() {
        try {
            SessionManagerAccessor.getSessionManager().hasReadBySids("service_no_" + sid);
            SessionManagerAccessor.getSessionManager().notifyChanged();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private void showMenu(List<ServiceMenuInfo> menus) {
        menuLayout.removeAllViews();
        menuLayout.setVisibility(menus == null || menus.isEmpty() ? View.GONE : View.VISIBLE);
        if (menus == null) {
            return;
        }
        for (ServiceMenuInfo menu : menus) {
            TextView button = new TextView(this);
            button.setText(menu.getName());
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            button.setOnClickListener(v -> onMenu(v, menu));
            menuLayout.addView(button);
        }
    }

    private void onMenu(View anchor, ServiceMenuInfo menu) {
        if (menu.getSub_button() != null && !menu.getSub_button().isEmpty()) {
            showSubMenu(anchor, menu.getSub_button());
        } else if ("view".equals(menu.getType())) {
            serviceBean.handleJumpUrl(serviceInfo, menu.getName(), menu.getUrl(), 0, null, null, menu.getName());
        } else if ("click".equals(menu.getType())) {
            invokeScene(menu.getKey(), new HashMap<>(), null);
        }
    }

    /** A button's own buttons, in a list over it. */
    private void showSubMenu(View anchor, List<ServiceMenuInfo> items) {
        ServiceSubMenuAdapter subAdapter = new ServiceSubMenuAdapter(this);
        subAdapter.setData(items);
        ListView list = new ListView(this);
        list.setAdapter(subAdapter);
        PopupWindow popup = new PopupWindow(list, anchor.getWidth(), subAdapter.itemHeight * items.size(), true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        list.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            onMenu(anchor, subAdapter.getItem(position));
        });
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() - popup.getHeight());
    }

    /** A Mika card's button: its scene with the card's values, once (a read card is done). */
    private boolean onCardAction(ServicePushInfo push) {
        if (push == null || !ServicePushInfo.TYPE_MIKA.equals(push.getPushType())) {
            return false;
        }
        ServiceMikaInfo mika = push.getServiceMikaInfo();
        JSONObject answer = mika == null ? null : mika.getAnswerData();
        if (!push.isRead() && answer != null) {
            invokeScene(answer.optString("sceneCode"), MikaSceneBizKt.getSceneParam(push), push);
        }
        return true;
    }

    /** Invokes the Mika scene of code; its answer arrives as a ServiceRecPushEvent. A card that asked is marked read. */
    private void invokeScene(String code, Map<String, String> params, @Nullable ServicePushInfo card) {
        MikaSceneBizKt.checkScene(sid, code, params)
                .map(done -> {
                    if (done && card != null) {
                        ServiceBean.updateReadState(card, true);
                    }
                    return done;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(done -> {
                    if (done) {
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(this, R.string.send_fail);
                    }
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(this, R.string.send_fail);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceRecPushEvent event) {
        if (event.sid == sid && event.pushInfo != null) {
            adapter.addPush(event.pushInfo);
            chatList.scrollToPosition(adapter.getItemCount() - 1);
            markRead();
        }
    }

    /** A push was added (the welcome), deleted or all cleared: the list reloads. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceMessageChangeEvent event) {
        if (event.getServiceInfo() == null || event.getServiceInfo().getSid() == sid) {
            loadPushes(false);
            markRead();
        }
    }
}
