/*
 * Shows a four-column grid of favorite modules loaded from the local module database, followed by
 * an add card that opens the app store, and an ad banner filled first from an encrypted cached
 * copy and then from the remote home page. doOnViewCreated wires the views and starts the local
 * load, and fetchData requests the remote banner and queues a widget refresh. Event bus handlers
 * either reload the grid at once or set mShouldDoRefreshData so that onResume reloads it later.
 * Per-module task counts are fetched from each module's count URL, written back to the DAO, shown
 * on the grid items and summed into the tab badge.
 */
package com.drarezo.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.app.activity.V5AppStoreActivity;
import com.drarezo.app.adapter.WorkplaceAppAdapter;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.MMKVExtension;
import com.drarezo.widget.adapter.MergeAdapter;
import com.drarezo.widget.badge.Badge;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.adapter.FooterAdapter;
import com.branoro.bean.AppBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.fragment.McLazyFragment;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.AdPage;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.type.AppSortMode;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.branoro.widget.guideview.GuideBuilder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.workplace.fragment.AppStoreClickListener;
import app.workplace.fragment.WorkplaceAdToken;
import app.workplace.fragment.WorkplaceResultFunction;
import app.display.StatusBarHelper;
import app.update.TabFragmentBinder;
import app.rest.transform.ResultTransformer;
import app.ui.span.guide.GuidePopup;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@NBSInstrumented
public class WorkplaceFragment extends McLazyFragment {
    /**
     * Span count of the grid, also used to work out how many blank cells pad the last row.
     */
    public static final int COLUMN_NUM = 4;
    @BindView(R.id.fragment_app)
    public LinearLayout appLayout;

    /**
     * First section of mAdapter, holding the favorite modules; it is recreated on every
     * doOnViewCreated call.
     */
    public WorkplaceAppAdapter mAppGridAdapter;

    /**
     * Combines the grid adapter and then the footer, so the add card always comes after the app
     * items.
     */
    public MergeAdapter mAdapter;

    /**
     * Add card shown after the apps; its item count is overridden to 0 while the grid is empty, so
     * only the empty layout shows then.
     */
    public FooterAdapter.FooterViewAdapter footerViewAdapter;

    @BindView(com.branoro.wrap.R.id.recycle_view)
    public RecyclerView mRecyclerView;

    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public SmartRefreshLayout pullRefreshLayout;

    @BindView(com.branoro.wrap.R.id.indicator)
    public LinearLayout ll_bv_guide;

    @BindView(R.id.weex_list)
    public LinearLayout weexList;

    @BindView(com.branoro.wrap.R.id.empty_view)
    public View empty_view;

    @BindView(com.branoro.out.css.R.id.banner)
    public BannerViewOne bv_main;

    @BindView(com.branoro.out.css.R.id.banner_layout)
    public View banner_layout;

    @BindView(com.branoro.out.css.R.id.scroll_view)
    public NestedScrollView scrollView;

    @BindView(com.branoro.out.css.R.id.btn_more)
    public View btnMore;

    /**
     * Modules removed with the delete icon, kept until a ModuleDeleteEvent removes their cards
     * from weexList; it is assigned only after handleAppData has been started in doOnViewCreated.
     */
    public List<ModuleInfo> delModules;

    public BannerViewOneAdapter bannerAdp;

    @BindView(R.id.cate_title)
    public View cateTitle;

    @BindView(R.id.normal_title)
    public View normalTitle;
    /**
     * Set when a reload event arrives while the fragment is not resumed; onResume checks it and
     * handleAppData clears it.
     */
    public boolean mShouldDoRefreshData = false;

    /**
     * Recomputed from the default store each time the fragment becomes visible; true until the
     * first guide has been shown on this device.
     */
    public boolean showGuide;

    /**
     * Recomputed from the per-employee encrypted store each time the fragment becomes visible.
     */
    public boolean showTips;

    @BindView(com.exmidea.R.id.empty_layout)
    public View empty_layout;

    /**
     * Assigned in doOnViewCreated; fetchData does nothing while it is still null.
     */
    public ModuleBean moduleBean;

    /**
     * 是否需要初始化module fix state
     */
    public boolean fixState = true;

    /**
     * The view that the one-time setup (status bar view, empty view clicks) was last done for.
     */
    private View setUpView;

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_app_workplace_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Also called again with the current view from the AppSortMode handler. Adapters, listeners
     * and the banner are rebuilt on each call, while firstSetUp guards the steps that would
     * otherwise stack up on the same view.
     */
    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Compares by identity: true on the first call and whenever a new view was inflated, false
        // when rerun on the same view, so the status bar view and the empty-view click
        // subscription are added only once per view.
        boolean firstSetUp = setUpView != view;
        setUpView = view;
        // Inserts a status-bar-height view at index 0 of the title's parent: gray on Lollipop up
        // to before M, white on M and later.
        if (firstSetUp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ((ViewGroup) cateTitle.getParent()).addView(StatusBarHelper.createStatusBarView(getActivity(), Color.rgb(189, 189, 189)), 0);
            } else {
                ((ViewGroup) cateTitle.getParent()).addView(StatusBarHelper.createStatusBarView(getActivity(), Color.WHITE), 0);
            }
        }
        initManagerButton();
        moduleBean = ModuleBean.getInstance(mContext);

        moduleDao = ModuleDao.getInstance(mContext);

        mAppGridAdapter = new WorkplaceAppAdapter(mContext);
        // The banner starts visible unless the build hides it by default; later ad data can still
        // show or hide it.
        showBanner(!BuildConfigHelper.fDefaultHideAppBanner());
        // set RecyclerView view
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setBackgroundResource(com.exmidea.R.color.white);
        // Without change animations, notifyItemChanged updates redraw items in place with no
        // cross-fade.
        RecyclerView.ItemAnimator imitator = mRecyclerView.getItemAnimator();
        if (imitator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) imitator).setSupportsChangeAnimations(false);
        }
        pullRefreshLayout.setEnableOverScrollBounce(false);
        pullRefreshLayout.setEnableOverScrollDrag(false);
        pullRefreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        // A pull refreshes the module widgets and re-arms countFlag, so the next refreshView also
        // fetches task counts; the spinner is closed in refreshView.
        pullRefreshLayout.setOnRefreshListener(refreshLayout -> {
            moduleGetWidgets(moduleBean);
            countFlag = true;
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMN_NUM);
        mRecyclerView.setLayoutManager(layoutManager);
        View addCard = LayoutInflater.from(getContext()).inflate(R.layout.view_adapter_app_grid_add_v5, mRecyclerView, false);
        // Hiding the footer while the grid is empty leaves the empty layout as the only content.
        footerViewAdapter = new FooterAdapter.FooterViewAdapter(addCard) {
            @Override
            public int getItemCount() {
                if (mAppGridAdapter.getItemCount() == 0) {
                    return 0;
                }
                return super.getItemCount();
            }
        };
        footerViewAdapter.setOnItemClickListener(v -> clickAppStore());

        mAdapter = new MergeAdapter(mAppGridAdapter, footerViewAdapter);
        mRecyclerView.setAdapter(mAdapter);
        // Counts the apps plus the add card. For example, 5 apps give (5+1)%4 = 2, so 4-2 = 2
        // blank cells complete the row; 7 apps give 8%4 = 0, so no padding.
        mAppGridAdapter.setDataChangedListener(count -> {
            int emptySize = (count + 1) % COLUMN_NUM;
            footerViewAdapter.setEmptySize(emptySize == 0 ? 0 : COLUMN_NUM - emptySize);
        });
        // A long press does not edit in place; it opens a dialog that leads to the app store.
        mAppGridAdapter.setItemLongClickListener((parent, moduleInfo) -> {
            McDialogFragment fragment = McDialogFragment.newInstance(
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.p_app_warm_tips)
                            .setMessage(R.string.p_app_workplace_to_edit_tips)
                            .setPositiveButton(R.string.p_app_go, new AppStoreClickListener(WorkplaceFragment.this))
                            .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                            .create()
            );
            fragment.show(getFragmentManager());
        });
        // A tap on the delete icon records the module for later card cleanup and drops it from the
        // grid; any other tap opens the module.
        mAppGridAdapter.setItemClickListener((v, position, item) -> {
            if (v.getId() != R.id.del_iv) {
                ModuleUIHelper.handleModuleClick(getActivity(), item);
            } else {
                delModules.add(item);
                mAppGridAdapter.removeModuleAt(position);
            }
        });

        if (firstSetUp) {
            // throttleFirst drops repeated taps within one second of the first one.
            RxView.clicks(empty_view)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(v -> clickAppStore(), MLog::e);
        }

        // Shows the empty layout when the grid has no modules, and refreshes the footer so its
        // overridden getItemCount is evaluated again.
        mAppGridAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAppGridAdapter.getItemCount() == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
                footerViewAdapter.notifyDataSetChanged();
            }
        });
        bv_main.initial(10000);
        bv_main.setOvalLayout(ll_bv_guide, R.layout.view_banner_item, R.id.banner_item_v, R.drawable.banner_focused_bg, R.drawable.banner_normal_bg);
        // Starts with a single placeholder slide that stays until ad data with at least one
        // advertisement arrives.
        bannerAdp = new BannerViewOneAdapter(null);
        BannerViewOneAdapter.BannerItem defaultItem = getBannerItem();
        bannerAdp.setItems(Collections.singletonList(defaultItem));
        // The slide's tag carries its BannerItem. sortOrder 2 opens the item by identifier,
        // passing title as the identifier and subtitle as extra. Any other value opens title as a
        // URL and uses link as the page title, with a fixed text when link is empty. After
        // toBannerItem, title holds the media link and link holds the advertisement title.
        bv_main.setMyOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getTag() != null) {
                BannerViewOneAdapter.BannerItem bannerItem = (BannerViewOneAdapter.BannerItem) v.getTag();
                switch (bannerItem.sortOrder) {
                    case 2: {
                        // 应用
                        if (!TextUtils.isEmpty(bannerItem.title)) {
                            WebHelper.intent(mContext).identifier(bannerItem.title)
                                    .from(From.MAIN).userAgent(UserAgentType.AppStore)
                                    .extra(bannerItem.subtitle).start();
                        }
                        break;
                    }
                    default: {
                        // 广告
                        if (!TextUtils.isEmpty(bannerItem.title)) {
                            if (TextUtils.isEmpty(bannerItem.link)) {
                                bannerItem.link = "广告";
                            }
                            WebHelper.intent(mActivity).url(bannerItem.title).from(From.WEB)
                                    .userAgent(UserAgentType.AppStore)
                                    .title(bannerItem.link).start();
                        }
                    }
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        bannerAdp.attachTo(bv_main);
        // Started before delModules is created; the grid click listener that uses delModules can
        // only run after this method returns.
        handleAppData();
        delModules = new ArrayList<>();
        //处理广告
        Observable<Result<AdPage>> defaultAdObservable = Observable.fromCallable(() -> MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).getString("user_app_ad", ""))
                .subscribeOn(Schedulers.io())
                .filter(result -> !TextUtils.isEmpty(result))
                .map(result -> {
                    // The type token carries the generic Result<AdPage> type so that Gson can
                    // restore the nested data.
                    Type type = new WorkplaceAdToken(this).getType();
                    return new Gson().fromJson(result, type);
                });
        // Uses the same handler as the remote source, so whichever result reaches the main thread
        // last decides the banner.
        handlerBannerData(defaultAdObservable);
    }

    @Override
    public void fetchData() {
        if (moduleBean != null) {
            // The remote result is unwrapped by ResultTransformer and mapped by
            // WorkplaceResultFunction before reaching the shared banner handler.
            Observable<Result<AdPage>> remoteAdObservable = MamSdk.restClient().getHomePage()
                    .subscribeOn(Schedulers.io())
                    .compose(new ResultTransformer<>())
                    .map(WorkplaceResultFunction.INSTANCE);
            handlerBannerData(remoteAdObservable);

            // Returning false removes the idle handler after one run, so the widgets refresh once,
            // when the calling thread's queue next goes idle.
            Looper.myQueue().addIdleHandler(() -> {
                moduleGetWidgets(moduleBean);
                return false;
            });
        }
    }

    /**
     * Gates the delayed task-count fetch in refreshView so it runs once per arming. It is armed by
     * a pull refresh and by RefreshModuleEvent, and cleared when the fetch starts.
     */
    public boolean countFlag = true;

    /**
     * Writes the result as JSON under the same per-employee key that doOnViewCreated reads, and
     * returns it unchanged so it can be used as a map step.
     */
    public static Result saveAdResult(Result o) throws Exception {
        MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId())
                .putString("user_app_ad", new Gson().toJson(o));
        return o;
    }

    /**
     * Shared by the cached and the remote sources. Failures are only logged, and showToast
     * returning false keeps them silent.
     */
    private void handlerBannerData(Observable<Result<AdPage>> observable) {
        observable.compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<AdPage>>() {
                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(Result<AdPage> result) throws Exception {

                        // isAdDisplay is a Boolean. Null leaves the banner visibility as it is,
                        // true with a non-empty list shows the banner, and anything else hides it.
                        if (null != result.getData().isAdDisplay()) {
                            if (result.getData().isAdDisplay() && result.getData().getAdList().size() > 0) {
                                showBanner(true);
                                refreshBanners(result.getData().getAdList());
                            } else {
                                showBanner(false);
                            }
                        }
                        // Runs even after the banner has been hidden. For example, isAdDisplay
                        // false in a build that does not hide by default hides the banner but
                        // still refreshes its slides; refreshBanners ignores null or empty lists.
                        if (!BuildConfigHelper.fDefaultHideAppBanner()) {
                            refreshBanners(result.getData().getAdList());
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable)  {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * A build flag decides whether widgets are fetched together with card info.
     */
    @McAspect
    private void moduleGetWidgets(ModuleBean moduleBean) {
        if (BuildConfigHelper.fGetWidgetsWithCardInfo()) {
            moduleBean.getWidgetsWithCardInfo();
        } else {
            moduleBean.getWidgets();
        }
    }

    /**
     * Clears the deferred-reload flag first. On the IO thread it runs the module state fix once
     * per arming of fixState, then queries the favorites and hands them to refreshView on the main
     * thread.
     */
    private void handleAppData() {
        mShouldDoRefreshData = false;
        Observable.fromCallable(() -> {
            // fixState starts true and is re-armed by DownloadInterruption, so the fix runs on the
            // first load and after each interrupted download.
            if (fixState) {
                moduleBean.fixState();
                fixState = false;
            }
            return moduleDao.queryForFavorite();
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshView, MLog::e);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it may show the first-login tips (once per
        // employee store) and the guide (once per device store), refresh the token when the build
        // enables it, and refetch task counts.
        if (isVisibleToUser) {
            showTips = !MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId())
                    .getBoolean("user_first_login", false);
            showGuide = !MMKVExtension.Companion.defaultMMKV()
                    .getBoolean("show_first_app_guide", false);
            if (showTips) {
                ModuleUIHelper.showAppStoreTipsDialog(getActivity());
                // The flag is stored right after the dialog is shown, so later visibility changes
                // don't show it again.
                showTips = false;
                MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).putBoolean("user_first_login", true);
            }
            showGuideView();
            if (BuildConfigHelper.fIdmToken()) {
                MucSdk.getInstance().updateIdmToken();
            }
            getTaskCount();
        }
    }

    /**
     * A non-null, undisposed value means a batch count fetch is still running; getTaskCount won't
     * start a second one, and the single-module event handler waits for it.
     */
    public Disposable taskCount;

    private void getTaskCount() {
        // Returns without fetching while the adapter or its item list is null, for example before
        // doOnViewCreated has run.
        if (mAppGridAdapter == null || mAppGridAdapter.getModuleItems() == null) {
            return;
        }
        if (taskCount == null || taskCount.isDisposed()) {
            // Sends each module through TaskCountTransformer, saves its count to the DAO on the IO
            // thread, then updates its grid item on the main thread. Modules with no count URL or
            // a failed request are dropped, so they add nothing to the list. For example, counts
            // 3, 0 and 5 set the tab badge to 8.
            taskCount = Observable.fromIterable(mAppGridAdapter.getModuleItems())
                    .subscribeOn(Schedulers.io())
                    .compose(new TaskCountTransformer())
                    .doOnNext(moduleInfo -> moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(moduleInfo -> mAppGridAdapter.refreshTaskCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                    .toList()
                    .subscribe(yo -> {
                        int todoCount = 0;
                        for (ModuleInfo item : yo) {
                            todoCount += item.getTaskCount();
                        }
                        refreshBadge(todoCount);
                    }, MLog::e);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // When resumed it re-arms countFlag and reloads at once; otherwise the reload waits for
        // onResume.
        if (isResumed()) {
            countFlag = true;
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Reloads whether or not the fragment is resumed.
        handleAppData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleTaskCountEvent event) {
        // A running batch fetch already covers the adapter's modules, so this single update is
        // skipped.
        if (taskCount != null && !taskCount.isDisposed()) {
            return;
        }
        Observable.just(event.getIdentifier())
                .subscribeOn(Schedulers.io())
                .map(identifier -> {
                    // Finds the grid item with the event's identifier, so the count is fetched
                    // with that item's own count URL.
                    for (ModuleInfo moduleInfo : mAppGridAdapter.getModuleItems()) {
                        if (TextUtils.equals(moduleInfo.getIdentifier(), identifier)) {
                            return moduleInfo;
                        }
                    }
                    return null;
                })
                .compose(new TaskCountTransformer())
                .doOnNext(moduleInfo -> moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moduleInfo -> {
                    // After updating this one item, the badge is summed from the current counts of
                    // all grid items, not only the fetched one.
                    mAppGridAdapter.refreshTaskCount(event.getIdentifier(), moduleInfo.getTaskCount());
                    int todoCount = 0;
                    for (ModuleInfo item : mAppGridAdapter.getModuleItems()) {
                        todoCount += item.getTaskCount();
                    }
                    refreshBadge(todoCount);
                }, MLog::e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // Only state 3 changes the grid, by replacing the matching module with the event's module.
        if (event.getState() == 3) {
            mAppGridAdapter.replaceModule(event.getModuleInfo());
        }
    }

    @McAspect
    private String getTaskCountUrl(String url, String argument) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append(argument);
        sb.append("accessToken=").append(MucSdk.accessToken());
        return sb.toString();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption interruption) {
        // Re-arms the state fix so the next handleAppData repairs module state before it queries
        // the favorites.
        fixState = true;
        if (isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    public ModuleDao moduleDao;

    @Override
    public void onResume() {
        super.onResume();
        // Runs a reload that was deferred while the fragment was not resumed.
        if (mShouldDoRefreshData) {
            handleAppData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        // Starts a pull refresh, which fetches widgets again, then removes the cards of the
        // modules deleted in this session and empties the list.
        pullRefreshLayout.autoRefresh();
        for (ModuleInfo del : delModules) {
            removeWeexCard(del);
        }
        delModules.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSortMode sortMode) {
        // Rebuilds the setup on the current view; since the view is unchanged, firstSetUp is false
        // and the one-time steps are skipped.
        doOnViewCreated(getView(), null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionChangeEvent connectionChangeEvent) {
        // Only while visible, and only for connection type 1, is a refresh started.
        if (getUserVisibleHint()) {
            if (connectionChangeEvent.getType() == 1) {
                pullRefreshLayout.autoRefresh();
            }
        }
    }

    private void initManagerButton() {
        // The manage button gets a click handler but is then hidden.
        btnMore.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            clickAppStore();
            NBSActionInstrumentation.onClickEventExit();
        });
        btnMore.setVisibility(View.GONE);
        // Makes only one title visible according to the sort mode; the other keeps the visibility
        // set by the layout.
        if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
            cateTitle.setVisibility(View.VISIBLE);
        } else {
            normalTitle.setVisibility(View.VISIBLE);
        }
    }


    @McAspect
    public final void clickAppStore() {
        V5AppStoreActivity.start(getContext(), true);
    }


    private void showGuideView() {
        // The flag is stored before the popup is shown, so the guide is shown at most once per
        // device.
        if (!showGuide) return;
        MMKVExtension.Companion.defaultMMKV().putBoolean("show_first_app_guide", true);
        // The popup waits for the next global layout so that its anchor has been laid out; the
        // listener removes itself first so it runs only once.
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Before Jelly Bean the removal method has a different name, so the
                        // version check picks the available one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getActivity().getWindow().getDecorView()
                                    .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getActivity().getWindow().getDecorView()
                                    .getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        GuidePopup.show(btnMore, R.layout.layout_app_guide, getActivity(), -(10), 10, 48, 4,
                                new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                    }
                });
    }

    @NonNull
    private BannerViewOneAdapter.BannerItem getBannerItem() {
        // Placeholder slide with a local drawable drawn centered inside, used until ad slides
        // replace it.
        BannerViewOneAdapter.BannerItem defaultItem = new BannerViewOneAdapter.BannerItem();
        defaultItem.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        defaultItem.backgroundRes = R.drawable.p_app_default_app_banner;
        return defaultItem;
    }

    private void showBanner(boolean isShow) {
        // After the next layout the scroll view returns to the top; the listener removes itself,
        // so each call scrolls once.
        banner_layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        banner_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.scrollTo(0, 0);
                banner_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void refreshBanners(List<AdPage.Advertisement> list) {
        // A null or empty list keeps the current slides, so the placeholder or earlier ads stay
        // visible.
        if (list != null && !list.isEmpty()) {
            List<BannerViewOneAdapter.BannerItem> bannerItems = toBannerItem(list);
            bannerAdp.setItems(bannerItems);
            mAppGridAdapter.notifyDataSetChanged();
        }

    }

    @NonNull
    private List<BannerViewOneAdapter.BannerItem> toBannerItem(@NonNull List<AdPage.Advertisement> list) {
        // Makes one slide per media, so an advertisement with three medias gives three slides. The
        // media link goes into title, the media type into sortOrder and the advertisement title
        // into link, as the banner click handler expects.
        List<BannerViewOneAdapter.BannerItem> data = new ArrayList<>();
        for (AdPage.Advertisement advertisement : list) {
            for (AdPage.Media media : advertisement.getMedias()) {
                BannerViewOneAdapter.BannerItem item = new BannerViewOneAdapter.BannerItem();
                item.imageUrl = media.getUrl();
                item.title = media.getLink();
                item.sortOrder = media.getType();
                item.link = advertisement.getTitle();
                data.add(item);
            }
        }
        return data;
    }

    private void refreshView(List<ModuleInfo> moduleInfoList) {
        // Ends any running pull-refresh spinner, then shows the loaded modules.
        pullRefreshLayout.finishRefresh();
        mAppGridAdapter.setModules(moduleInfoList);
        // The timer emits on a background scheduler, so observeOn moves the count check onto the
        // main thread. Task counts are fetched 3 seconds after the grid is filled, and only if
        // countFlag is armed.
        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (countFlag) {
                            countFlag = false;
                            getTaskCount();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        // Every reload removes all weex cards from the list.
        weexList.removeAllViews();

    }

    private synchronized void removeWeexCard(ModuleInfo moduleInfo) {
        int count = weexList.getChildCount();
        // Removes only the first child tagged with a ModuleInfo of the same identifier. The loop
        // stops right after removing it because the indices then shift and count no longer
        // matches.
        for (int i = 0; i < count; i++) {
            View view = weexList.getChildAt(i);
            if (view.getTag() != null && view.getTag() instanceof ModuleInfo &&
                    TextUtils.equals(((ModuleInfo) view.getTag()).getIdentifier(), moduleInfo.getIdentifier())) {
                weexList.removeViewAt(i);
                break;
            }
        }
    }

    private void refreshBadge(int todoCount) {
        // The badge can be null, and then the count is not shown anywhere.
        Badge badge = TabFragmentBinder.getBadge(this);
        if (badge != null) {
            badge.setBadgeNumber(todoCount);
        }
    }

    /**
     * Inner class so it can call the enclosing getTaskCountUrl for each module.
     */
    public class TaskCountTransformer implements ObservableTransformer<ModuleInfo, ModuleInfo> {
        public TaskCountTransformer() {
        }

        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            // Drops null modules and modules without a count URL before any request is made.
            return upstream.filter(moduleInfo -> moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl()))
                    .flatMap(moduleInfo -> {
                        // Starts the query string with "?" unless the URL already has one, in
                        // which case the token is added with "&".
                        String delimiter = (moduleInfo.getTaskCountUrl().contains("?")) ? "&" : "?";
                        String url = getTaskCountUrl(moduleInfo.getTaskCountUrl(), delimiter);
                        // flatMap lets requests overlap, so results can arrive in a different
                        // order from the grid.
                        return MamSdk.restClient().getFromUrl(url)
                                .filter(content -> {
                                    MLog.i("GetTaskCount:" + content);
                                    // Keeps a response that reports success or has code 1; any
                                    // other response drops the module without an error.
                                    return content != null && (content.isSuccess() || content.getCode() == 1);
                                })
                                .map(result -> {
                                    // Reads the count from data.count, or from data.data when
                                    // there is no count field; optInt gives 0 when the value is
                                    // missing or not numeric.
                                    JSONObject object = new JSONObject(result.toString());
                                    JSONObject data = object.getJSONObject("data");
                                    int taskCount;
                                    if (data.has("count")) {
                                        taskCount = data.optInt("count");
                                    } else {
                                        taskCount = data.optInt("data");
                                    }
                                    moduleInfo.setTaskCount(taskCount);
                                    return moduleInfo;
                                })
                                .doOnError(MLog::e)
                                .onErrorResumeNext(Observable.<ModuleInfo>empty());
                    });
        }
    }
}
