/*
 * Builds the workplace card that shows favourite modules in a four-column grid, followed by an add
 * tile, and keeps each module's task count and the tab badge up to date. initCard inflates and
 * wires the grid once. loadFavoriteModules then reads favourites from ModuleDao on an io thread
 * and hands them to showModules on the main thread. Three seconds after the first list is shown,
 * updateTaskCounts fetches every module's count through TaskCountTransformer, stores it in
 * ModuleDao, refreshes the adapter and sums the results into the badge. EventBus events reload the
 * list, update install states or refresh a single count; registration happens in initCard and ends
 * in onDestroy.
 */
package com.drarezo.app.card;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.app.activity.V5AppStoreActivity;
import com.drarezo.app.adapter.WorkplaceAppAdapter;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.widget.adapter.MergeAdapter;
import com.drarezo.widget.badge.Badge;
import com.branoro.adapter.FooterAdapter;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import com.jakewharton.rxbinding3.view.RxView;
import shortcut.DesktopShortcuts;
import app.workplace.card.AppCardClickListener;
import app.workplace.card.BaseCard;
import app.workplace.card.CardHost;
import app.workplace.card.CardLoadListener;
import app.update.TabFragmentBinder;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WPlaceAppCard extends BaseCard {
    /**
     * Column count of the grid; also used to work out how many placeholder cells are needed before
     * the add tile.
     */
    public static final int SPAN_COUNT = 4;

    @BindView(com.branoro.wrap.R.id.recycle_view)
    public RecyclerView mRecyclerView;
    /**
     * Joins the module adapter and the footer adapter so the add tile follows the module cells in
     * a single RecyclerView.
     */
    public MergeAdapter mergeAdapter;
    public WorkplaceAppAdapter workplaceAdapter;
    /**
     * Holds the add tile plus placeholder cells; its overridden item count is zero while there are
     * no modules.
     */
    public FooterAdapter.FooterViewAdapter footerAdapter;
    @BindView(com.branoro.wrap.R.id.empty_view)
    public View empty_view;
    @BindView(com.exmidea.R.id.empty_layout)
    public View empty_layout;

    /**
     * Assigned in initCard; queried for favourites and written with states and badge counts from
     * io threads.
     */
    public ModuleDao moduleDao;

    /**
     * Stays true until the first delayed task-count refresh fires, so lists shown later by event
     * reloads do not start another full refresh.
     */
    public boolean initialLoad = true;

    public WPlaceAppCard(CardHost host, ModuleInfo moduleInfo, CardLoadListener listener) {
        super(host, moduleInfo, listener);
    }

    /**
     * Replaces the grid contents, then starts a 3000 ms timer bound to the host lifecycle. Every
     * call starts a timer, but only the first one to fire finds initialLoad true and runs
     * updateTaskCounts.
     */
    private void showModules(List<ModuleInfo> moduleInfos) {
        this.workplaceAdapter.setModules(moduleInfos);

        Observable
                .timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.host.getContext().<Long>bindToLifecycle())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (initialLoad) {
                            initialLoad = false;
                            updateTaskCounts();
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
     * Opens the app store screen; reached from the add tile and from the empty-state view.
     */
    @McAspect
    private void openAppStore() {
        V5AppStoreActivity.start(getActivity(), true);
    }

    /**
     * Requests task counts for the modules in the adapter. Each result is written to ModuleDao on
     * the io thread and then pushed to the adapter on the main thread. toList waits until every
     * request has ended, and the badge total covers only modules that returned a count. For
     * example, counts 2 and 5 plus one failed request give a badge of 7.
     */
    private void updateTaskCounts() {

        // Nothing to fetch before the adapter holds a list.
        if (workplaceAdapter.getModuleItems() == null) return;

        Observable
                .fromIterable(workplaceAdapter.getModuleItems())
                .subscribeOn(Schedulers.io())
                .compose(new TaskCountTransformer())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .compose(this.host.getContext().<ModuleInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        workplaceAdapter.refreshTaskCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                })
                .toList()
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                        int total = 0;
                        for (ModuleInfo moduleInfo : moduleInfos) {
                            total += moduleInfo.getTaskCount();
                        }

                        WPlaceAppCard.this.updateAppBadge(total);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Appends the current access token as a query parameter; flag must already be the right
     * separator for url.
     */
    @McAspect
    private String joinUrlWithToken(String url, String flag) {
        return url + flag + "accessToken=" + MucSdk.accessToken();
    }

    /**
     * Turns each module into zero or one module carrying a fresh task count. Nulls and modules
     * without a task-count URL are dropped. flatMap gives each remaining module its own request,
     * so requests run concurrently and results can arrive in any order. A failed request or bad
     * JSON is logged and becomes an empty stream, so one module's error does not end the whole
     * chain.
     */
    public class TaskCountTransformer implements ObservableTransformer<ModuleInfo, ModuleInfo> {
        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream
                    .filter(new Predicate<ModuleInfo>() {
                        @Override
                        public boolean test(ModuleInfo moduleInfo) throws Exception {
                            return moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl());
                        }
                    })
                    .flatMap(new Function<ModuleInfo, Observable<ModuleInfo>>() {
                        @Override
                        public Observable<ModuleInfo> apply(final ModuleInfo moduleInfo) throws Exception {
                            // A URL without a query gets "?accessToken=" appended; one that
                            // already contains "?x=1" gets "&accessToken=".
                            String flag = moduleInfo.getTaskCountUrl().contains("?") ? "&" : "?";
                            String url = joinUrlWithToken(moduleInfo.getTaskCountUrl(), flag);
                            return MamSdk.restClient()
                                    .getFromUrl(url)
                                    .filter(new Predicate<Result<String>>() {
                                        @Override
                                        public boolean test(Result<String> result) throws Exception {
                                            MLog.i("GetTaskCount:" + result);
                                            // Keeps success results and codes 1 or 0; any other
                                            // response drops the module, leaving its count
                                            // unchanged.
                                            return result != null && (result.isSuccess() || result.getCode() == 1 || result.getCode() == 0);
                                        }
                                    })
                                    .map(new Function<Result<String>, ModuleInfo>() {
                                        @Override
                                        public ModuleInfo apply(Result<String> stringResult) throws Exception {
                                            // Parses the result's string form and reads its data
                                            // object. The count comes from "count" when that key
                                            // exists, otherwise from a nested "data" field; optInt
                                            // yields 0 when the value is missing or not a number.
                                            JSONObject jsonObject = new JSONObject(stringResult.toString()).getJSONObject("data");
                                            int count = jsonObject.has("count") ? jsonObject.optInt("count") : jsonObject.optInt("data");
                                            // Sets the count on the same instance that was
                                            // emitted, which in updateTaskCounts is an element of
                                            // the adapter's module list.
                                            moduleInfo.setTaskCount(count);
                                            return moduleInfo;
                                        }
                                    })
                                    .doOnError(MLog::e)
                                    .onErrorResumeNext(Observable.<ModuleInfo>empty());
                        }
                    });
        }
    }

    /**
     * Builds the view only on the first call, while view is null. Later calls only report the card
     * as loaded and ensure EventBus registration, and the isRegistered check keeps repeated calls
     * from registering twice.
     */
    @Override
    public void initCard() {
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(com.branoro.connect.R.layout.p_workplace_card_app, null);
            ButterKnife.bind(this, view);
            moduleDao = ModuleDao.getInstance(getActivity());

            workplaceAdapter = new WorkplaceAppAdapter(getActivity());

            mRecyclerView.setBackgroundResource(com.exmidea.R.color.white);
            // Disabling change animations lets in-place updates, such as task-count refreshes,
            // redraw without the cross-fade change animation.
            RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
            mRecyclerView.setLayoutManager(layoutManager);

            // This local shadows the card's view field; it is the add tile handed to the footer
            // adapter.
            View view = LayoutInflater.from(getActivity()).inflate(com.branoro.connect.R.layout.view_adapter_app_grid_add_v5, mRecyclerView, false);
            footerAdapter = new FooterAdapter.FooterViewAdapter(view) {

                @Override
                public int getItemCount() {
                    // Hides the add tile while the module list is empty, leaving empty_layout as
                    // the only visible content.
                    if (workplaceAdapter.getItemCount() == 0) {
                        return 0;
                    }
                    return super.getItemCount();
                }
            };
            footerAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    openAppStore();
                }
            });

            mergeAdapter = new MergeAdapter(workplaceAdapter, footerAdapter);
            mRecyclerView.setAdapter(mergeAdapter);

            // Pads the last row so the add button is placed after the remaining cells
            workplaceAdapter.setDataChangedListener(itemCount -> {
                // Counts the add tile as one extra cell. For example, 6 modules give size 7, 7 % 4
                // = 3, gap 4 - 3 = 1, so one placeholder is used. With 7 modules, size 8 leaves
                // gap 0 and no placeholder.
                int size = itemCount + 1;
                int gap = size % SPAN_COUNT;
                if (gap != 0) {
                    gap = SPAN_COUNT - gap;
                }
                footerAdapter.setPlaceholderCount(gap);
            });

            this.workplaceAdapter.setItemLongClickListener((holder, moduleInfo) -> {
                // With the shortcut flag on, a long press creates a desktop shortcut from the
                // module and its icon view. Otherwise it shows a dialog whose positive button is
                // handled by AppCardClickListener.
                if (BuildConfigHelper.fShortCut()) {
                    DesktopShortcuts.Companion.createShortcut(getActivity(), moduleInfo, holder.iconView);
                } else {
                    DialogInterface.OnClickListener listener = new AppCardClickListener(WPlaceAppCard.this);

                    McDialogFragment.newInstance(new AlertDialog.Builder(getActivity())
                            .setTitle(com.branoro.connect.R.string.p_app_warm_tips)
                            .setMessage(com.branoro.connect.R.string.p_app_workplace_to_edit_tips)
                            .setPositiveButton(com.branoro.connect.R.string.p_app_go, listener)
                            .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                            .create()).show(getActivity().getSupportFragmentManager());
                }
            });

            this.workplaceAdapter.setItemClickListener((v, position, moduleInfo1) ->
                    ModuleUIHelper.handleModuleClick(getActivity(), moduleInfo1));

            // throttleFirst ignores further taps within one second of the first, so a quick double
            // tap opens the store only once.
            RxView.clicks(empty_view).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object object) throws Exception {
                    openAppStore();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            });

            // On each full data change, toggles the empty layout by module count and re-queries
            // the footer so its item count follows the module list.
            workplaceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (workplaceAdapter.getItemCount() == 0) {
                        empty_layout.setVisibility(View.VISIBLE);
                    } else {
                        empty_layout.setVisibility(View.GONE);
                    }
                    footerAdapter.notifyDataSetChanged();
                }
            });

            // Called only inside the first-time branch; later reloads come from the EventBus
            // handlers.
            loadFavoriteModules();
        }

        // Runs on every call, including when the view already existed.
        this.listener.onCardLoaded(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reads favourites from ModuleDao on an io thread. Any module reporting busy is set to state 0
     * and written back before display. Every module, whether reset or not, is kept in its original
     * order. Errors are only logged.
     */
    private void loadFavoriteModules() {
        Flowable
                .fromCallable(new Callable<List<ModuleInfo>>() {
                    @Override
                    public List<ModuleInfo> call() throws Exception {

                        return moduleDao.queryForFavorite();
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.host.getContext().bindToLifecycle())
                .map(new Function<List<ModuleInfo>, List<ModuleInfo>>() {
                    @Override
                    public List<ModuleInfo> apply(List<ModuleInfo> moduleInfos) throws Exception {
                        List<ModuleInfo> datas = new ArrayList<>();
                        for (ModuleInfo moduleInfo : moduleInfos) {
                            if (moduleInfo.isBusy()) {
                                moduleInfo.setState(0);
                                moduleDao.createOrUpdate(moduleInfo);
                            }
                            datas.add(moduleInfo);
                        }

                        return datas;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                        showModules(moduleInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });


    }

    /**
     * Writes the total to the host fragment's tab badge; does nothing when that tab has no badge.
     */
    private void updateAppBadge(int badgeCount) {
        Badge badge = TabFragmentBinder.getBadge(this.host.getFragment());
        if (badge != null) {
            badge.setBadgeNumber(badgeCount);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initCard so the bus stops delivering events to this card.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both a completed refresh and a failed refresh reload the whole favourites list from the
     * database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        this.loadFavoriteModules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        this.loadFavoriteModules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // Matches adapter modules to the event by identifier, skipping nulls, and copies the new
        // state onto each match. State 3 also swaps in the module object carried by the event.
        for (ModuleInfo moduleInfo : workplaceAdapter.getData()) {
            if (moduleInfo == null) {
                continue;
            }

            if (!TextUtils.equals(event.getModuleId(), moduleInfo.getIdentifier())) {
                continue;
            }

            moduleInfo.setState(event.getState());

            if (event.getState() == 3) {
                workplaceAdapter.replaceModule(event.getModuleInfo());
            }
        }
    }

    /**
     * Refreshes one module's count. It finds the module by identifier in the adapter on an io
     * thread, fetches and stores its count, then updates the adapter on the main thread. If no
     * module matches, map returns null, which RxJava turns into an error, so the failure is logged
     * and nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshModuleTaskCountEvent event) {
        Observable
                .just(event.getIdentifier())
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ModuleInfo>() {
                    @Override
                    public ModuleInfo apply(String identifier) throws Exception {
                        List<ModuleInfo> post = workplaceAdapter.getModuleItems();
                        for (ModuleInfo moduleInfo : post) {
                            if (TextUtils.equals(moduleInfo.getIdentifier(), identifier)) {
                                return moduleInfo;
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
                .compose(this.host.getContext().<ModuleInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        workplaceAdapter.refreshTaskCount(event.getIdentifier(), moduleInfo.getTaskCount());

                        // Unlike updateTaskCounts, this total covers every module in the adapter,
                        // using the counts already held for the others.
                        int total = 0;
                        List<ModuleInfo> moduleInfos = workplaceAdapter.getModuleItems();
                        for (ModuleInfo moduleInfo1 : moduleInfos) {
                            total += moduleInfo1.getTaskCount();
                        }

                        WPlaceAppCard.this.updateAppBadge(total);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }
}
