/*
 * Shows the workplace's favourite cards in a pull-to-refresh RecyclerView. handlerData reads all
 * modules from ModuleDao on an io thread and keeps those whose isFavCard is true. It appends a
 * placeholder when no kept card is non-native, then passes the list to refreshView on the main
 * thread. Pulling and fetchData ask ModuleBean to fetch widgets with card info. A
 * RefreshModuleEvent reloads at once when the fragment is resumed, or otherwise sets
 * mShouldDoRefreshData so onResume reloads.
 */
package com.drarezo.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridge.LocationState;
import app.display.StatusBarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.app.activity.CardEditActivity;
import com.drarezo.app.adapter.WorkplaceCardAdapter;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.activity.McBaseActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.McLazyFragment;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.out.css.R;
import com.branoro.widget.SpaceItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import h.a0.b.e.b0;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工作台首页
 */
public class WorkplaceFragmentV2 extends McLazyFragment {

    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public SmartRefreshLayout pullRefreshLayout;

    @BindView(com.branoro.connect.R.id.card_list)
    public RecyclerView mRecyclerView;

    @BindView(com.branoro.connect.R.id.cate_title)
    public View cateTitle;
    @BindView(R.id.btn_more)
    public View btnMore;

    public ModuleBean moduleBean;
    public ModuleDao moduleDao;
    public WorkplaceCardAdapter workplaceCardAdapter;

    /**
     * Set when a RefreshModuleEvent arrives while the fragment is not resumed; cleared at the
     * start of every handlerData.
     */
    public boolean mShouldDoRefreshData = false;

    /**
     * Set by a pull to refresh and cleared when the next list is shown.
     */
    public boolean hasRefreshByUser = false;

    /**
     * Changes and returns the same list. Example: an empty list, or one holding only native cards,
     * gains one placeholder with cardSeq -100 and cardStatus 1, while a list with any non-native
     * card comes back unchanged. Each element must be a ModuleInfo or the cast throws.
     */
    public static List ensureEmptyNativeCard(List result) throws Exception {
        boolean hasNativeCardOrApps = false;
        for(Object m : result){
            ModuleInfo info = (ModuleInfo) m;
            if(!MamSdk.isNativeCard(info.getIdentifier())){
                hasNativeCardOrApps = true;
                break;
            }

        }
        if(!hasNativeCardOrApps){
            //插入一个空的"com.drarezo.native.empty"
            ModuleInfo emptyInfo = new ModuleInfo();
            emptyInfo.setIdentifier("com.drarezo.native.empty");
            emptyInfo.setShowCard(true);
            emptyInfo.setCardStatus(1);
            emptyInfo.setCardSeq(-100);
            result.add(emptyInfo);
        }
        return result;
    }

    private void handlerData() {
        // Cleared before the load starts, so the pending reload counts as done.
        mShouldDoRefreshData = false;
        // queryAll and both maps run on the io thread. The list reaches refreshView on the main
        // thread, and errors are only logged.
        Flowable.fromCallable(() -> moduleDao.queryAll())
                .map(infos->{
                    List list = new ArrayList();
                    for(int i=0; i<infos.size(); i++){
                        ModuleInfo info = infos.get(i);
                        if(info.isFavCard()){
                            list.add(info);
                        }
                    }
                    return list;
                })
                .map(WorkplaceFragmentV2::ensureEmptyNativeCard)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshView, MLog::e);

    }

    /**
     * Shared by pull to refresh and fetchData.
     */
    @McAspect
    private void moduleGetWidgets(ModuleBean moduleBean){
        moduleBean.getWidgetsWithCardInfo();
    }

    private void refreshView(List<ModuleInfo> moduleInfos) {
        // finishRefresh ends the pull header on every load, not only on pulled ones.
        pullRefreshLayout.finishRefresh();
        workplaceCardAdapter.updateModules(moduleInfos);
        if(hasRefreshByUser){
            hasRefreshByUser = false;
        }
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.branoro.connect.R.layout.p_app_workplace_home_v2, container, false);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void doOnViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(rootView, savedInstanceState);

        // On KitKat and above, a status bar view is inserted as the first child of the title's
        // parent. API 21 and 22 get it grey, and others get white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //5.x系统使用灰色状态栏
                ((ViewGroup)cateTitle.getParent()).addView(StatusBarHelper.createStatusBarView(getActivity(),Color.rgb(0xbd, 0xbd, 0xbd)),0);
            } else {
                ((ViewGroup)cateTitle.getParent()).addView(StatusBarHelper.createStatusBarView(getActivity(),Color.WHITE),0);
            }
        }

        cateTitle.setVisibility(View.VISIBLE);
        // The singletons are fetched here, so fetchData does nothing until this has run.
        moduleBean = ModuleBean.getInstance(mContext);
        moduleDao = ModuleDao.getInstance(mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets its fragment, host activity and list from these overrides. getContext
        // casts mContext, so the host must be a McBaseActivity.
        workplaceCardAdapter = new WorkplaceCardAdapter() {

            @Override
            public Fragment getFragment() {
                return WorkplaceFragmentV2.this;
            }

            @Override
            public McBaseActivity getContext() {
                return (McBaseActivity) WorkplaceFragmentV2.this.mContext;
            }

            @Override
            public RecyclerView getRecyclerView() {
                return WorkplaceFragmentV2.this.mRecyclerView;
            }
        };

        mRecyclerView.setAdapter(workplaceCardAdapter);
        // 12dp spacing between cards.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(getContext(), 12.0F), 1));

        // Over-scroll bounce and drag are off, so only the custom header's pull remains.
        pullRefreshLayout.setEnableOverScrollBounce(false);
        pullRefreshLayout.setEnableOverScrollDrag(false);
        pullRefreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        pullRefreshLayout.setOnRefreshListener(refreshLayout -> {
            moduleGetWidgets(moduleBean);
            hasRefreshByUser = true;
        });

        // throttleFirst lets only the first tap in each one-second window open CardEditActivity,
        // so a double tap starts one screen.
        b0.e(btnMore)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(getActivity(), CardEditActivity.class);
                        startActivity(intent);
                    }
                }, MLog::e);

        handlerData();
        // A pending identifier is opened once with update checks and then cleared, so recreating
        // the view does not open it again.
        if(LocationState.INSTANCE.hasPendingIdentifier()){
            WebHelper.intent(getContext())
            .identifier(LocationState.INSTANCE.getPendingIdentifier())
            .from(From.MAIN)
            .updateCheck(true)
            .checkAppUpdate(true)
            .showWaitView(true)
            .userAgent(UserAgentType.AppStore).start();
            LocationState.INSTANCE.clearPendingIdentifier();
        }
    }

    @Override
    public void fetchData() {

        if (moduleBean != null) {
            // The idle handler returns false, so it runs once when the current thread's queue next
            // goes idle and is then removed.
            Looper.myQueue().addIdleHandler(() -> {
                moduleGetWidgets(moduleBean);
                return false;
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // When the fragment is not resumed, the flag ends up true in either branch and onResume
        // performs the reload.
        if (mShouldDoRefreshData) {
            if (isResumed()) {
                handlerData();
            }
        } else {
            if (isResumed()) {
                handlerData();
            } else {
                mShouldDoRefreshData = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the reload that was deferred while the fragment was not resumed.
        if (mShouldDoRefreshData) {
            handlerData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes the token, but only when the build flag enables it.
        if (isVisibleToUser && BuildConfigHelper.fIdmToken()) {
            MucSdk.getInstance().updateIdmToken();
        }
    }

}
