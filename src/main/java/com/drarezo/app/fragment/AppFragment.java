/*
 * Shows the user's favorite app modules in a four-column grid under an ad banner and keeps
 * per-module task counts and the tab badge current. doOnViewCreated picks one of two layouts from
 * the AppBean sort mode. Category mode sorts modules and splits them with ModuleHeader rows in a
 * sticky-header grid. The other mode is a plain grid with drag reordering and an add footer joined
 * through MergeAdapter. Favorites are read from ModuleDao on an io thread by handleAppData and
 * land in refreshView, which can start a delayed task-count pass gated by countFlag. EventBus
 * handlers reload the list, apply progress, badge and delete results, and toggle edit mode, which
 * shares canDrag, delModules and the manage button label with clickManage and clickCancel.
 */
package com.drarezo.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.drarezo.app.activity.AppStoreActivity;
import com.drarezo.app.adapter.AppGridAdapter;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.adapter.MergeAdapter;
import com.drarezo.widget.badge.Badge;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersGridLayoutManager;
import com.branoro.adapter.FooterAdapter;
import com.branoro.bean.AppBean;
import com.branoro.bean.ModuleUIHelper;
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
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHeader;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.type.AppSortMode;
import com.branoro.widget.GridDividerDecoration;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.branoro.widget.guideview.GuideBuilder;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;

import app.workplace.fragment.AppFragmentAdToken;
import app.workplace.fragment.AppResultFunction;
import app.display.StatusBarHelper;
import app.update.TabFragmentBinder;
import app.config.rx.transformer.BindingTransformer;
import app.ui.span.guide.GuidePopup;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * fetchData only does work once doOnViewCreated has set moduleBean. Before that it returns without
 * loading the banner or the widgets.
 */
@NBSInstrumented
public class AppFragment extends McLazyFragment {

    /**
     * Span count shared by both grid layout managers, the divider decoration and the footer
     * span-offset arithmetic.
     */
    public static final int COLUMN_NUM = 4;

    @BindView(R.id.appbar_layout)
    public AppBarLayout appBarLayout;

    /**
     * Opens the app store and also anchors the first-run guide popup.
     */
    @BindView(com.branoro.out.css.R.id.btn_more)
    public View btnMore;

    /**
     * Its label switches between the edit or manage text and the save text as edit mode is entered
     * and left.
     */
    @BindView(R.id.btn_add)
    public TextView manageButton;

    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public SmartRefreshLayout pullRefreshLayout;

    /**
     * Starts with one placeholder item from getBannerItem and is replaced only when a non-empty ad
     * list arrives.
     */
    public BannerViewOneAdapter bannerAdp;
    @BindView(com.branoro.wrap.R.id.indicator)
    public LinearLayout ll_bv_guide;
    @BindView(com.branoro.out.css.R.id.banner)
    public BannerViewOne bv_main;

    @BindView(com.branoro.wrap.R.id.recycle_view)
    public RecyclerView mRecyclerView;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    public TextView cancelBtn;
    @BindView(R.id.fragment_app)
    public LinearLayout appLayout;
    @BindView(R.id.normal_title)
    public View normalTitle;
    @BindView(R.id.cate_title)
    public View cateTitle;

    /**
     * Assigned only in the non-category layout; in category mode it stays null and the grid
     * adapter is attached directly.
     */
    public MergeAdapter mAdapter;

    /**
     * Cleared when a module list or a refresh failure arrives.
     */
    public boolean isUpdating;
    /**
     * Modules removed with the delete icon during edit mode. They are sent to removeFavorite on
     * save and cleared on cancel or on a ModuleDeleteEvent. They are created in doOnViewCreated,
     * so the delete path needs the view set up first.
     */
    public List<ModuleInfo> delModules;
    public AppGridAdapter mAppGridAdapter;

    /**
     * Created only in the non-category layout, which is why every use null-checks it.
     */
    public FooterAdapter.FooterViewAdapter footerViewAdapter;


    public ModuleBean moduleBean;
    public ModuleDao moduleDao;

    /**
     * Set when a refresh event arrives while the fragment is not resumed; onResume replays
     * handleAppData, and handleAppData clears it.
     */
    public boolean mShouldDoRefreshData = false;

    public boolean firstLoad = true;
    /**
     * When true, the next handleAppData background read first runs moduleBean.fixState and then
     * clears it. It starts true and is re-armed by DownloadInterruption.
     */
    public boolean fixState = true;

    /**
     * Read by the long-press drag check, so reordering works only while editing in the
     * non-category grid.
     */
    public boolean canDrag;
    /**
     * Lets the delayed task-count pass after refreshView run once. Pull-to-refresh re-arms it, so
     * list reloads caused only by events do not query counts again.
     */
    public boolean countFlag = true;

    /**
     * Recomputed from stored flags each time the fragment becomes visible.
     */
    public boolean showTips;
    public boolean showGuide;



    /**
     * Mutates the given list in place: it reorders it and inserts header rows, so the adapter
     * receives the list with headers included.
     */
    private void addHeader(List<ModuleInfo> modules) {

        HashMap<String, Integer> categoryInfoMap = new HashMap<>();
        // Category name to display sequence. If the category query throws, the map stays empty and
        // every category looks up as sequence 0.
        try {
            List<CategoryInfo> categoryInfos = moduleBean.category();
            for (CategoryInfo categoryInfo : categoryInfos) {
                categoryInfoMap.put(categoryInfo.getName(), categoryInfo.getSeq());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Within one category, modules order by getSeqShopping ascending. Across categories, they
        // order by the category sequence, with unknown names counting as 0. For example, with X=5
        // and Y=3, all Y modules come before all X modules.
        Collections.sort(modules, (o1,o2)->{
            if (TextUtils.equals(o1.getCategoryName(),o2.getCategoryName())){
                return o1.getSeqShopping()-o2.getSeqShopping();
            }else {
                Integer seq1 = categoryInfoMap.get(o1.getCategoryName());
                if (seq1 == null) seq1 = 0;
                Integer seq2 = categoryInfoMap.get(o2.getCategoryName());
                if (seq2 == null) seq2 = 0;
                return seq1 - seq2;
            }
        });

        // Inserts a header before each run of equal category names. For [B(Y), A(X)] the header at
        // index 0 gives [HY, B, A]. i then moves to B, which matches, then to A at index 2, which
        // gets HX, giving [HY, B, HX, A]. Each insert lands at i, so the next step lands on the
        // module that was just preceded.
        String categoryName = null;
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo temp = modules.get(i);
            if (!TextUtils.equals(temp.getCategoryName(), categoryName)) {
                categoryName = temp.getCategoryName();
                modules.add(i, new ModuleHeader(categoryName));
            }
        }
    }

    /**
     * Used by the more button.
     */
    @McAspect
    private void clickAppStore() {
        AppStoreActivity.start(mContext);
    }

    /**
     * Leaves edit mode while discarding edits. The adapter refresh restores its list and
     * delModules is emptied. Unlike the save branch of clickManage, neither updateSort nor
     * removeFavorite is called.
     */
    private void clickCancel() {
        mAppGridAdapter.refresh();
        delModules.clear();
        cancelBtn.setVisibility(View.GONE);
        canDrag = false;
        pullRefreshLayout.setEnableRefresh(true);
        mAppGridAdapter.setEditMode(false);
        // Same label rule as initManagerButton: the edit text in the non-category mode, the manage
        // text otherwise.
        manageButton.setText(AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE?R.string.label_app_edit:R.string.label_app_manage);
        if (footerViewAdapter !=null) footerViewAdapter.setShowFooter(true);
        refreshTitle();
    }

    /**
     * Placeholder slide shown before any ad data arrives, and kept when the ad list turns out
     * empty.
     */
    @NonNull
    private BannerViewOneAdapter.BannerItem getBannerItem() {

        BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
        bannerItem.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        bannerItem.backgroundRes = R.drawable.p_app_default_app_banner;
        return bannerItem;
    }

    /**
     * Fetches every module's count through TaskCountTransformer on io and stores each in
     * ModuleDao. On the main thread it updates each grid cell, then collects the results into one
     * list to set the tab badge. Modules without a count URL or whose request fails emit nothing,
     * so they add nothing to the total.
     */
    private void getTaskCount() {
        if (mAppGridAdapter.getModules() == null) return;
        // Iterates the adapter's own module list from an io thread.
        Observable.fromIterable(mAppGridAdapter.getModules())
                .subscribeOn(Schedulers.io())
                .compose(new TaskCountTransformer())
                .doOnNext(moduleInfo ->
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(moduleInfo ->
                        mAppGridAdapter.onTaskCountChanged(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                .toList()
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> modules) throws Exception {
                        // Sums only the counts that came back in this pass. For example, three
                        // modules returning 2, 0 and 5 set the badge to 7.
                        int totalCount = 0;
                        for (ModuleInfo module : modules) {
                            totalCount += module.getTaskCount();
                        }
                        refreshBadge(totalCount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 获取应用待办个数的URL地址
     */
    @McAspect
    private String getTaskCountUrl(String url, String joia) {
        // joia is chosen by the caller from whether the URL already has a query. For example,
        // ".../count?x=1" with "&" becomes ".../count?x=1&accessToken=<token>", while ".../count"
        // gets "?" and becomes ".../count?accessToken=<token>".
        return url+joia+"accessToken="+MucSdk.accessToken();
    }

    /**
     * Clearing the deferred flag first means a reload started here also satisfies any pending
     * replay in onResume.
     */
    private void handleAppData() {
        mShouldDoRefreshData = false;
        // Runs on io. fixState runs at most once for each time the flag is set, before favorites
        // are read, so the query sees the corrected state.
        Flowable.fromCallable(() -> {
            if (fixState) {
                moduleBean.fixState();
                fixState = false;
            }
            return moduleDao.queryForFavorite();
        })
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .map(result -> {
                    // Headers are inserted off the main thread, before the list reaches the
                    // adapter. The non-category mode gets the raw favorites.
                    if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_YES)  addHeader(result);
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshView, MLog::e);
    }



    /**
     * Shared by the cached-ad path in doOnViewCreated and the network path in fetchData, so the
     * later network result overrides the cached one.
     */
    private void handlerBannerData(Observable<Result<AdPage>> observable) {

        observable.compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<AdPage>>() {

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onSuccess(Result<AdPage> result) throws Exception {
                        // A null display flag leaves the banner as it is. True expands it and
                        // loads the ads; false collapses it.
                        if (result.getData().isAdDisplay() != null) {
                            if (result.getData().isAdDisplay()) {
                                showBanner(true);
                                refreshBanners(result.getData().getAdList());
                            }else {
                                showBanner(false);
                            }
                        }
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Sets the label, wires both buttons and shows the category or the normal title. In the
     * non-category mode, the normal title is made visible only here.
     */
    private void initManagerButton() {
        manageButton.setText(AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE?R.string.label_app_edit:R.string.label_app_manage);
        manageButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            clickManage();
            NBSActionInstrumentation.onClickEventExit();
        });
        btnMore.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            clickAppStore();
            NBSActionInstrumentation.onClickEventExit();
        });

        if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_YES){
            cateTitle.setVisibility(View.VISIBLE);
        }else {
            normalTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A build flag picks which ModuleBean request runs. It is called from pull-to-refresh and from
     * fetchData's idle handler.
     */
    @McAspect
    private void moduleGetWidgets(ModuleBean bean) {
        if (BuildConfigHelper.fGetWidgetsWithCardInfo()){
            bean.getWidgetsWithCardInfo();
        } else {
            bean.getWidgets();
        }
    }

    /**
     * Caches the ad page result for the current user before passing it on.
     */
    public static Result cacheAdResult(Result result) throws Exception {
        // Stored as JSON in the current employee's encrypted store under the key that
        // doOnViewCreated reads back with the AppFragmentAdToken type.
        MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).putString("user_app_ad", new Gson().toJson(result));
        return result;
    }

    /**
     * Does nothing when no badge is bound to this fragment's tab.
     */
    private void refreshBadge(int totalCount) {
        Badge badge = TabFragmentBinder.getBadge(this);
        if (badge != null){
            badge.setBadgeNumber(totalCount);
        }
    }

    /**
     * A null or empty list keeps the current slides, which is the placeholder if nothing else was
     * loaded.
     */
    private void refreshBanners(List<AdPage.Advertisement> adList) {

        if (adList == null || adList.isEmpty()) {
            return;
        }
        // One slide per media entry, not per advertisement; see toBannerItem.
        List<BannerViewOneAdapter.BannerItem> list = toBannerItem(adList);
        bannerAdp.setItems(list);
        mAppGridAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only in category mode. There, edit mode swaps the category title for the normal title
     * plus the cancel button. Leaving edit mode swaps them back; clickManage and clickCancel hide
     * the cancel button themselves.
     */
    private void refreshTitle(){
        if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_YES){
            if (mAppGridAdapter.isEditMode()){
                cateTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
            }else {
                cateTitle.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends the pull-to-refresh spinner and shows the manage button, which refresh or a
     * long-running task may have hidden, before handing the list to the adapter.
     */
    private void refreshView(List<ModuleInfo> modules) {
        isUpdating = false;
        manageButton.setVisibility(View.VISIBLE);
        pullRefreshLayout.finishRefresh();
        mAppGridAdapter.setModules(modules);
        // The count pass waits 3000 ms after the list is shown, and bindToLifecycle drops it if
        // the fragment goes away first.
        Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Clearing countFlag before the call keeps further reloads from starting
                        // more passes until the next pull-to-refresh.
                        if (countFlag){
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
    }

    /**
     * Used only in category mode. It attaches the grid adapter with no footer or merge adapter and
     * wires long-press, working on the fragment's fields.
     */
    @McAspect
    private void setAppGridAdapter(RecyclerView recyclerView, MergeAdapter mergeAdapter, FooterAdapter.FooterViewAdapter footerAdapter, AppGridAdapter appGridAdapter, ModuleBean bean) {
        mRecyclerView.setAdapter(mAppGridAdapter);
        mAppGridAdapter.setItemLongClickListener(holder -> {
            // Long-press enters edit mode only when not already editing and no long-running module
            // task is active.
            if (!mAppGridAdapter.isEditMode() && !moduleBean.hasLongTimeTask()){
                clickManage();
            }
        });
    }

    /**
     * Expands or collapses the app bar with animation. Nested scrolling is switched along with it,
     * so while hidden, scrolling the grid no longer drives the app bar.
     */
    private void showBanner(boolean isVisible) {
        appBarLayout.setExpanded(isVisible, true);
        appBarLayout.setActivated(isVisible);
        mRecyclerView.setNestedScrollingEnabled(isVisible);
    }

    /**
     * The stored flag is written before the popup is shown, so the guide appears once per device
     * even if it is never seen.
     */
    private void showGuideView(){
        if (!showGuide){
            return;
        }
        MMKVExtension.Companion.defaultMMKV().putBoolean("show_first_app_guide", true);
        // Waits for the next global layout so btnMore has its position before the popup is
        // anchored to it.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first so it runs once. The API check only picks
                // between the current and the older removal method names.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                GuidePopup.show(btnMore, R.layout.layout_app_guide, getActivity(), -10,10, Gravity.TOP, 4, new GuideBuilder.OnVisibilityChangedListener() {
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

    /**
     * Each media of each advertisement becomes its own slide, so an ad with three medias gives
     * three slides. title holds the media link, link holds the advertisement title, and sortOrder
     * holds the media type, which are the meanings the banner click handler reads.
     */
    private List<BannerViewOneAdapter.BannerItem> toBannerItem(@NonNull List<AdPage.Advertisement> advertisementList) {
        List<BannerViewOneAdapter.BannerItem> list = new ArrayList<>();
        for (AdPage.Advertisement advertisement : advertisementList) {
            for (AdPage.Media media : advertisement.getMedias()) {
                BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
                bannerItem.imageUrl = media.getUrl();
                bannerItem.title = media.getLink();
                bannerItem.sortOrder = media.getType();
                bannerItem.link = advertisement.getTitle();

                list.add(bannerItem);
            }
        }
        return list;
    }

    /**
     * Toggles edit mode. Saving re-enables pull-to-refresh, shows the footer and persists changes.
     * Entering edit mode disables refresh, hides the add footer and relabels the button as save.
     */
    public void clickManage() {
        if (mAppGridAdapter.isEditMode()) {
            cancelBtn.setVisibility(View.GONE);
            canDrag = false;
            pullRefreshLayout.setEnableRefresh(true);
            mAppGridAdapter.setEditMode(false);
            manageButton.setText(AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE?R.string.label_app_edit:R.string.label_app_manage);
            if (footerViewAdapter !=null) footerViewAdapter.setShowFooter(true);

            // The order is saved only in the non-category mode, the only one with drag reordering,
            // and only when modules remain.
            if (!mAppGridAdapter.getModules().isEmpty()&&AppBean.getInstance().getMode()!=AppSortMode.CATEGORY_YES)
                moduleBean.updateSort(mAppGridAdapter.getModuleIdentifiers());
            // Deletions are sent once on save. delModules is emptied by the ModuleDeleteEvent
            // handler, not here.
            if (delModules != null && !delModules.isEmpty()) {
                moduleBean.removeFavorite(delModules);
            }
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            canDrag = true;
            pullRefreshLayout.setEnableRefresh(false);
            mAppGridAdapter.setEditMode(true);
            manageButton.setText(R.string.save);
            if (footerViewAdapter !=null) footerViewAdapter.setShowFooter(false);
        }
        refreshTitle();
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_app_home, container, false);
        ButterKnife.f(this, view);
        return view;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Adds a status bar spacer as the first child of the title's parent on API 19 and up: gray
        // on API 21 and 22, white otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                ((ViewGroup) cateTitle.getParent()).addView(StatusBarHelper.createStatusBarView(getActivity(), Color.rgb(189, 189, 189)), 0);
            }else {
                ((ViewGroup) cateTitle.getParent()).addView(StatusBarHelper.createStatusBarView(getActivity(), Color.WHITE), 0);
            }
        }
        // Wired before the adapter exists. Its listeners touch mAppGridAdapter only when clicked,
        // after this method has created it.
        initManagerButton();

        moduleBean = ModuleBean.getInstance(mContext);
        moduleDao = ModuleDao.getInstance(mContext);
        mAppGridAdapter = new AppGridAdapter(mContext);

        appBarLayout.setTargetElevation(0);
        // The banner starts expanded unless a build flag hides it. The ad result decides later.
        showBanner(!BuildConfigHelper.fDefaultHideAppBanner());
        mRecyclerView.setBackgroundResource(com.exmidea.R.color.white);

        // Change animations are turned off so count and progress updates redraw cells in place
        // without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        pullRefreshLayout.setEnableOverScrollBounce(false);
        pullRefreshLayout.setEnableOverScrollDrag(false);
        pullRefreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        // Refreshing leaves edit mode without saving the order or the deletions. It requests the
        // widgets again and re-arms countFlag, so the next refreshView fetches task counts.
        pullRefreshLayout.setOnRefreshListener(layout -> {
            if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE){
                manageButton.setVisibility(View.INVISIBLE);
            }
            if (mAppGridAdapter.isEditMode()){
                mAppGridAdapter.setEditMode(false);
            }
            moduleGetWidgets(moduleBean);
            countFlag = true;
        });
        // Category mode: a sticky-header grid without drag, a footer view, and a load-more gesture
        // that only plays its animation.
        if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_YES){
            pullRefreshLayout.setEnableLoadMore(true);
            pullRefreshLayout.setOnLoadMoreListener(layout -> {
                // Nothing is loaded. The footer is simply closed after a 2000 ms delay.
                pullRefreshLayout.finishLoadMore(2000);
            });
            RefreshFooterWrapper footerWrapper = new RefreshFooterWrapper(LayoutInflater.from(getContext()).inflate(R.layout.view_app_footer, null));
            pullRefreshLayout.setRefreshFooter(footerWrapper);

            StickyHeadersGridLayoutManager layoutManager = new StickyHeadersGridLayoutManager<>(mContext, COLUMN_NUM);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter decides each row's width. 1 fills one column, and 4 or 0 pass
                    // through unchanged.
                    int itemSpanSize = mAppGridAdapter.getSpanSize(position);
                    if(itemSpanSize >= 0 && itemSpanSize <= layoutManager.getSpanCount()) {
                        return itemSpanSize;
                    } else {
                        // Out-of-range span sizes take a full row
                        return layoutManager.getSpanCount();
                    }
                }
            });
            mRecyclerView.setLayoutManager(layoutManager);
            setAppGridAdapter(mRecyclerView, mAdapter, footerViewAdapter, mAppGridAdapter, moduleBean);
        }else if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE){
            mRecyclerView.addItemDecoration(new GridDividerDecoration(COLUMN_NUM, ContextCompat.getDrawable(mContext, com.exmidea.R.drawable.mc_recyclerview_divider)));
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMN_NUM);

            final SimpleItemTouchHelperCallback touchHelper = new SimpleItemTouchHelperCallback(mAppGridAdapter) {

                @Override
                public boolean isLongPressDragEnabled() {
                    // The mode check is repeated here because the mode can change while this
                    // callback is still attached.
                    return canDrag && AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE;
                }
            };

            ItemTouchHelper itemtouchhelper = new ItemTouchHelper(touchHelper);
            itemtouchhelper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.setLayoutManager(layoutManager);
            View addView = LayoutInflater.from(getContext()).inflate(R.layout.view_adapter_app_grid_add, mRecyclerView, false);
            footerViewAdapter = new FooterAdapter.FooterViewAdapter(addView);
            // The add tile opens the app store, like the more button.
            footerViewAdapter.setOnFooterClickListener(view1 -> {
                AppStoreActivity.start(mContext);
            });
            mAdapter = new MergeAdapter(mAppGridAdapter, footerViewAdapter);
            mRecyclerView.setAdapter(mAdapter);
            mAppGridAdapter.setCountChangeListener(count -> {
                // Counts the add tile as one more cell. With 5 modules, 6 % 4 = 2 and the offset
                // is 2. With 3 modules, 4 % 4 = 0 and the offset is 0.
                int overPlus = (count+1)%COLUMN_NUM;
                footerViewAdapter.setSpanOffset(overPlus==0?0:COLUMN_NUM-overPlus);
            });
            mAppGridAdapter.setItemLongClickListener(holder -> {
                if (!mAppGridAdapter.isEditMode() && !moduleBean.hasLongTimeTask()){
                    // Going through performClick runs the same instrumented listener as a tap,
                    // which calls clickManage.
                    manageButton.performClick();
                }
            });
        }
        // The delete icon records the module for removal on save and hides it at once. Other taps
        // open the module.
        mAppGridAdapter.setItemClickListener((v, position, item) -> {
            if (v.getId() == R.id.del_iv) {
                delModules.add(item);
                mAppGridAdapter.removeItem(position);
            } else {
                ModuleUIHelper.handleModuleClick(getActivity(), item);
            }
        });

        bv_main.initial(10000);
        bv_main.setOvalLayout(ll_bv_guide, R.layout.view_banner_item, R.id.banner_item_v, R.drawable.banner_focused_bg,
                R.drawable.banner_normal_bg);
        // Starts with the placeholder slide so the banner has content before any ad result.
        bannerAdp = new BannerViewOneAdapter(null);
        BannerViewOneAdapter.BannerItem bannerItem = getBannerItem();
        bannerAdp.setItems(Collections.singletonList(bannerItem));
        bv_main.setMyOnClickListener(position -> {
            NBSActionInstrumentation.onClickEventEnter(position);
            if (position.getTag() != null) {
                BannerViewOneAdapter.BannerItem item = (BannerViewOneAdapter.BannerItem) position.getTag();
                // Media type 2 opens by identifier, using title as the identifier and subtitle as
                // the extra. Other types open title as a web URL, with link as the page title.
                if (item.sortOrder == 2) {
                    if (!TextUtils.isEmpty(item.title)) {
                        WebHelper.intent(mContext)
                                .identifier(item.title)
                                .from(From.MAIN)
                                .userAgent(UserAgentType.AppStore)
                                .extra(item.subtitle)
                                .start();
                    }
                } else {
                    if (!TextUtils.isEmpty(item.title)) {
                        if (TextUtils.isEmpty(item.link)) {
                            // A missing ad title is replaced on the item itself with fixed text,
                            // so later clicks reuse it.
                            item.link = "广告";
                        }
                        WebHelper.intent(mActivity)
                                .url(item.title)
                                .from(From.WEB)
                                .userAgent(UserAgentType.AppStore)
                                .title(item.link)
                                .start();
                    }
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        bannerAdp.attachTo(bv_main);
        // Loads the grid before the cached banner is read below.
        handleAppData();

        // Created after the item click listener is set, but that listener only runs on user taps.
        delModules = new ArrayList<>();
        cancelBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            clickCancel();
            NBSActionInstrumentation.onClickEventExit();
        });
        // Binds the empty-state view to the grid adapter, sized 300 dp high.
        McEmptyLayout.bindTarget(mRecyclerView)
                .bindAdapter(mAppGridAdapter)
                .resize(-1, SizeUtils.dp2px(getContext(),300))
                .setStateAppearance(0, R.string.p_app_no_app_tip, R.drawable.mc_ic_empty_layout_no_app);

        //这里只执行获取缓存的广告数据
        Observable<Result<AdPage>> adPageObservable = Observable.fromCallable(() ->
                        MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).getString("user_app_ad", ""))
                .subscribeOn(Schedulers.io())
                .filter(v -> !TextUtils.isEmpty(v))
                .map(adCacheInfo -> {
                    // Gson needs a type token to rebuild the generic Result<AdPage>. An empty
                    // cache is filtered out above, so the banner stays untouched.
                    Type type = new AppFragmentAdToken(AppFragment.this).getType();
                    Result<AdPage> result = new Gson().fromJson(adCacheInfo, type);
                    return result;
                });
        handlerBannerData(adPageObservable);
    }

    @Override
    public void fetchData() {
        // The network ad result goes through the same banner handler as the cached one. The widget
        // request is left for the idle handler.
        if ( moduleBean != null) {
            handlerBannerData(MamSdk.restClient().getHomePage().subscribeOn(Schedulers.io())
                    .compose(new BindingTransformer<>())
                    .map(AppResultFunction.INSTANCE));
            Looper.myQueue().addIdleHandler(() -> {
                moduleGetWidgets(moduleBean);
                // Returning false removes the idle handler after its first run, so widgets are
                // requested once per fetchData.
                return false;
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode, back discards the edits like cancel and consumes the press.
        if (mAppGridAdapter.isEditMode()){
            clickCancel();
            return true;
        }
        return super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // While not resumed, the reload is deferred to onResume rather than run on a hidden
        // fragment.
        if(isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a reload deferred by a refresh event or DownloadInterruption.
        if(mShouldDoRefreshData) {
            handleAppData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The tips dialog is tracked per employee in the encrypted store; the guide is tracked
            // per device in the default store.
            showTips = !MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).getBoolean("user_first_login", false);
            showGuide = !MMKVExtension.Companion.defaultMMKV().getBoolean("show_first_app_guide", false);
            if (showTips){
                ModuleUIHelper.showAppStoreTipsDialog(getActivity());
                showTips = false;
                MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).putBoolean("user_first_login", true);
            }
            showGuideView();
            if (BuildConfigHelper.fIdmToken()){
                MucSdk.getInstance().updateIdmToken();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Restores the manage button and reloads from the database so the grid matches the stored
        // state after a failed update.
        isUpdating = false;
        manageButton.setVisibility(View.VISIBLE);
        handleAppData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {

        // This state also forces the adapter out of edit mode.
        if (event.getState() == 5) {
            if (mAppGridAdapter.isEditMode()){
                mAppGridAdapter.setEditMode(false);
            }
        }
        // While a long-running task runs, pull-to-refresh is disabled, and in the non-category
        // mode the manage button is hidden.
        if (moduleBean.hasLongTimeTask()){
            if (AppBean.getInstance().getMode()==AppSortMode.CATEGORY_NONE) manageButton.setVisibility(View.INVISIBLE);
            pullRefreshLayout.setEnableRefresh(false);
        }else {
            manageButton.setVisibility(View.VISIBLE);
            pullRefreshLayout.setEnableRefresh(true);
        }


        mAppGridAdapter.onModuleProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleTaskCountEvent event) {

        // Finds the module by identifier on io. When none matches, map returns null, which RxJava
        // 2 turns into an error that the error consumer only logs.
        Observable.just(event.getIdentifier())
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ModuleInfo>() {
                    @Override
                    public ModuleInfo apply(String s) throws Exception {
                        for (ModuleInfo module : mAppGridAdapter.getModules()) {
                            if (TextUtils.equals(module.getIdentifier(), s)){
                                return module;
                            }
                        }
                        return null;
                    }
                })
                .compose(new TaskCountTransformer())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        // The total is summed over every module in the adapter using their current
                        // counts, not only the one just fetched.
                        mAppGridAdapter.onTaskCountChanged(event.getIdentifier(), moduleInfo.getTaskCount());
                        int totalCount = 0;
                        for (ModuleInfo module : mAppGridAdapter.getModules()) {
                            totalCount += module.getTaskCount();
                        }
                        refreshBadge(totalCount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        // Re-arms fixState so the next read repairs module state before querying.
        fixState = true;
        if(isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent result) {
        // On success the adapter keeps its edited list as the displayed one. On failure a refresh
        // reloads the list, and delModules is cleared in both cases.
        if (result.isSuccess()) {
            mAppGridAdapter.copyToDisplayModules();
        } else {
            pullRefreshLayout.autoRefresh();
        }
        delModules.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSortMode mode) {
        // The view is built anew for the new mode (detach, then attach, each at once), instead of
        // running the view setup a second time on the old view.
        getParentFragmentManager().beginTransaction().detach(this).commitNowAllowingStateLoss();
        getParentFragmentManager().beginTransaction().attach(this).commitNowAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionChangeEvent event) {
        // Refreshes only when the tab is visible and the event type is 1. autoRefresh runs the
        // pull-to-refresh listener.
        if (getUserVisibleHint()){
            if (event.getType() == 1) {
                pullRefreshLayout.autoRefresh();
            }
        }
    }


    /**
     * Turns modules into modules carrying a fetched task count. Modules without a count URL, or
     * whose request fails, emit nothing. Each request's error is logged and swallowed, so one
     * failure does not end the stream.
     */
    public class TaskCountTransformer implements ObservableTransformer<ModuleInfo, ModuleInfo> {

        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream
                    .filter(value -> value != null && !TextUtils.isEmpty(value.getTaskCountUrl()))
                    .flatMap((Function<ModuleInfo, ObservableSource<ModuleInfo>>) value -> {
                        String joia = value.getTaskCountUrl().contains("?") ? "&" : "?";
                        String realTaskCountUrl = getTaskCountUrl(value.getTaskCountUrl(), joia);
                        return MamSdk.restClient().getFromUrl(realTaskCountUrl)
                                .filter(result -> {
                                    MLog.i("GetTaskCount:" + result);
                                    // Results count if they report success or carry code 1;
                                    // anything else emits nothing.
                                    return result != null && (result.isSuccess() || result.getCode() == 1);
                                })
                                .map(result -> {
                                    // Reads the "data" object of the response, preferring its
                                    // "count" key and falling back to a nested "data" key. For
                                    // example, {"data":{"count":3}} gives 3 and
                                    // {"data":{"data":7}} gives 7. optInt yields 0 for a
                                    // non-numeric value, and a missing "data" object throws, which
                                    // the error handling below drops.
                                    final JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("data");
                                    int taskCount = jsonObject.has("count")?jsonObject.optInt("count"):jsonObject.optInt("data");
                                    value.setTaskCount(taskCount);
                                    return value;
                                })
                                .doOnError(MLog::e)
                                .onErrorResumeNext(Observable.<ModuleInfo>empty());
                    });
        }
    }
}
