/*
 * Shows an editable grid of favorite apps above a grid of all apps, and saves changes to the
 * favorites. Module data is loaded from the local DAO after a RefreshModuleEvent, optionally
 * grouped under category headers, and split so favorites fill the top grid. Tapping add or delete
 * moves items between the two adapters and records card changes in addFavCards and delFavCards. On
 * save, doUpdate sends the new favorite order, then the card removals and additions. It then
 * reloads widgets and closes. oldFavList is the snapshot that isDiff compares against to decide
 * whether leaving needs a confirmation.
 */
package com.drarezo.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.app.adapter.V5AppGridAdapter;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.AppBean;
import com.branoro.fragment.McDialogFragment;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHeader;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.type.AppSortMode;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class V5AppStoreActivity extends McBaseActivity {
    public V5AppGridAdapter favAppAdapter;
    public V5AppGridAdapter allAppAdapter;

    @BindView(com.branoro.connect.R.id.fav_list)
    public RecyclerView favList;
    @BindView(com.branoro.connect.R.id.all_list)
    public RecyclerView allList;
    @BindView(com.exmidea.R.id.cancel)
    public View cancel;
    @BindView(com.exmidea.R.id.ok)
    public View ok;

    /**
     * Favorites as last loaded, sorted by descending seq; isDiff compares against it and
     * updateFavorite receives it as the previous state.
     */
    public List<ModuleInfo> oldFavList = new ArrayList<>();
    /**
     * Pending card changes, sent as widget-id arrays during doUpdate; an item moved one way is
     * dropped from the opposite list so the two do not cancel out on the server.
     */
    public List<ModuleInfo> addFavCards = new ArrayList<>();
    public List<ModuleInfo> delFavCards = new ArrayList<>();

    public static final int COLUMN_NUM = 4;
    public ModuleBean moduleBean;
    /**
     * Never reassigned here, so both adapters are built in edit mode and long-press drag is always
     * enabled.
     */
    public boolean edit = true;
    public ModuleDao moduleDao;

    /**
     * Puts the edit flag in the intent extras under "edit".
     */
    public static void start(Context context, boolean edit) {
        Intent intent = new Intent(context, V5AppStoreActivity.class);
        intent.putExtra("edit", edit);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Begin/end instrumentation calls bracket each lifecycle callback for the performance
        // agent; the super call must stay between them.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_v5_store_activity);
        ButterKnife.bind(this);
        moduleBean = ModuleBean.getInstance(this);
        moduleDao = ModuleDao.getInstance(this);
        afterView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK && isDiff()) {
            cancelTips();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void cancelTips() {
        // Save runs doUpdate, which closes the screen on success; cancel closes at once and
        // discards all edits.
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setTitle(R.string.p_app_warm_tips).setMessage(R.string.p_app_workplace_delete_tips).setPositiveButton(R.string.save, (dialogInterface, which) -> doUpdate()).setNegativeButton(com.branoro.wrap.R.string.cancel, (dialogInterface, which) -> finish()).create()).show(getSupportFragmentManager());
    }

    /**
     * Called for every tap on a favorite's delete icon, after the click listener has already
     * removed ordinary items. Items with a favorite card are only removed here, after the user
     * confirms. They are then queued in delFavCards, get display type 3 and have their tile
     * refreshed in the all-apps grid.
     */
    private void cardHandlerDel(final ModuleInfo info, final int position) {
        if (addFavCards.contains(info)) {
            addFavCards.remove(info);
        }
        if (info.isFavCard()) {
            McDialogFragment.newInstance(new AlertDialog.Builder(this).setTitle(R.string.p_app_warm_tips)
                    .setMessage(R.string.p_app_card_del_binding_tips)
                    .setPositiveButton(com.branoro.wrap.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delFavCards.add(info);
                            if (favAppAdapter.getData().contains(info)) {
                                info.setDisplayType(3);
                                // Removes by the position captured at tap time, so it relies on
                                // the list not shifting while the dialog is open.
                                favAppAdapter.getData().remove(position);
                                favAppAdapter.notifyDataSetChanged();
                                allAppAdapter.refreshModule(info);
                            }
                        }
                    })
                    .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                    .create()).show(getSupportFragmentManager());
        }
    }

    /**
     * The app is already in the favorites grid before this runs; the dialog only decides whether
     * its card is also queued for addition, and "not now" leaves it as a plain favorite.
     */
    private void cardHandlerOnAdd(ModuleInfo info) {
        if (delFavCards.contains(info)) {
            delFavCards.remove(info);
        }
        if (!info.isFavCard() && info.isShowCard()) {
            McDialogFragment.newInstance(new AlertDialog.Builder(this).setTitle(R.string.p_app_warm_tips)
                    .setMessage(R.string.p_app_card_add_app_sharing_tips)
                    .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> addFavCards.add(info))
                    .setNegativeButton(R.string.p_app_card_add_not_now, null)
                    .create()).show(getSupportFragmentManager());
        }
    }

    /**
     * Save path: updateFavorite runs on the io scheduler with the loading dialog shown. Its result
     * then feeds concatMap, which issues the card delete and add requests after the favorite
     * update has emitted. With no card changes the update result passes straight through.
     * Otherwise zip waits for every card request and forwards the first one's result.
     */
    private void doUpdate() {
        if (!isDiff()) {
            finish();
        }
        MapObserver<Result<Void>> observer = new MapObserver<Result<Void>>() {
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }

            @Override
            public void onSuccess(Result<Void> voidResult) throws Exception {
                MLog.d("updateSort: " + voidResult.toString());

                // Reloads the module data in the same form afterView used, chosen by the same
                // build flag, before closing.
                if (BuildConfigHelper.fGetWidgetsWithCardInfo()) {
                    ModuleBean.getInstance(MapSDK.getContext()).getWidgetsWithCardInfo();
                } else {
                    ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
                }

                finish();
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }
        };
        List<ModuleInfo> moduleInfos = favAppAdapter.getModuleItems();
        ModuleBean.getInstance(this).updateFavorite(moduleInfos, oldFavList)
                .map(result -> (Result<Void>) result)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .doOnTerminate(this::hideTipsDialog)
                .compose(this.<Result<Void>>bindToLifecycle())
                .concatMap(voidResult -> {

                    List<Observable<Result<Void>>> requests = new ArrayList<Observable<Result<Void>>>();

                    if (!delFavCards.isEmpty()) {
                        // Widget ids are sent as strings; e.g. cards with ids 12 and 40 become
                        // {"12", "40"}.
                        String[] widgets = new String[delFavCards.size()];
                        for (int i = 0; i < delFavCards.size(); i++) {
                            widgets[i] = delFavCards.get(i).getWidgetId() + "";
                        }
                        requests.add(MapSDK.provideMapRestClient(V5AppStoreActivity.this).delFavCard(widgets).map(result -> (Result<Void>) result));
                    }

                    if (!addFavCards.isEmpty()) {
                        String[] widgets = new String[addFavCards.size()];
                        for (int i = 0; i < addFavCards.size(); i++) {
                            widgets[i] = addFavCards.get(i).getWidgetId() + "";
                        }
                        requests.add(MapSDK.provideMapRestClient(V5AppStoreActivity.this).addFavCard(widgets).map(result -> (Result<Void>) result));
                    }

                    if (requests.isEmpty()) {
                        return Observable.just(voidResult);
                    } else {
                        return Observable.zip(requests, results -> (Result<Void>) results[0]);
                    }
                })
                .subscribe(observer);
    }

    /**
     * Builds both grids with COLUMN_NUM columns and wires their tap handlers, then starts the
     * module load. The loading indicator shown at the end is hidden in onEvent.
     */
    private void afterView() {
        favAppAdapter = new V5AppGridAdapter(this, 2, edit);
        favAppAdapter.setFillGrid(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMN_NUM);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = favAppAdapter.getSpanSize(position);
                // Spans outside 0..4 fall back to a full row, so a span of -1 or 5 becomes 4 and
                // the layout manager never gets an invalid span.
                if (spanSize < 0 || spanSize > layoutManager.getSpanCount()) {
                    return layoutManager.getSpanCount();
                }
                return spanSize;
            }
        });
        favAppAdapter.setItemClickListener((view, itemPosition, info) -> {
            if (view.getId() == R.id.del_iv) {
                // Ordinary favorites are removed immediately; favorites with a card are left for
                // cardHandlerDel to remove after confirmation.
                if (!info.isFavCard()) {
                    if (favAppAdapter.getData().contains(info)) {
                        info.setDisplayType(3);
                        favAppAdapter.getData().remove(itemPosition);
                        favAppAdapter.notifyDataSetChanged();
                        allAppAdapter.refreshModule(info);
                    }
                }
                cardHandlerDel(info, itemPosition);
            }
        });
        favList.setLayoutManager(layoutManager);
        favList.setAdapter(favAppAdapter);
        favList.setNestedScrollingEnabled(false);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(favAppAdapter) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows with no item (such as the title header) return no movement flags, so they
                // can be neither dragged nor swapped.
                if (favAppAdapter.getItem(viewHolder.getAdapterPosition()) == null) { // 不能直接判断TITLE
                    return makeMovementFlags(0, 0);
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return edit;
            }
        };
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(favList);

        allAppAdapter = new V5AppGridAdapter(this, 1, edit);
        final GridLayoutManager allListLayoutManager = new GridLayoutManager(this, COLUMN_NUM);
        allListLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = allAppAdapter.getSpanSize(position);
                if (spanSize < 0 || spanSize > allListLayoutManager.getSpanCount()) {
                    return allListLayoutManager.getSpanCount();
                }
                return spanSize;
            }
        });
        allAppAdapter.setItemClickListener((view, itemPosition, info) -> {
            if (view.getId() == R.id.add_iv) {
                // Skips adding an app that is already a favorite. Display type 2 marks it as
                // favorited and refreshModule updates its tile in this grid.
                if (!favAppAdapter.getData().contains(info)) {
                    info.setDisplayType(2);
                    favAppAdapter.getData().add(info);
                    favAppAdapter.notifyItemInserted(favAppAdapter.getItemCount());
                    allAppAdapter.refreshModule(info);
                }
                cardHandlerOnAdd(info);
            }
        });
        allList.setLayoutManager(allListLayoutManager);
        allList.setAdapter(allAppAdapter);
        allList.setNestedScrollingEnabled(false);
        cancel.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (!isDiff()) {
                finish();
            } else {
                cancelTips();
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        // throttleFirst ignores further taps for one second after a tap, so a double tap starts
        // only one save request.
        RxView.clicks(ok).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> doUpdate(), throwable -> MLog.e(throwable));
        showLoading();
        if (BuildConfigHelper.fGetWidgetsWithCardInfo()) {
            ModuleBean.getInstance(MapSDK.getContext()).getWidgetsWithCardInfo();
        } else {
            ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        hideTipsDialog();
        handleAppData();
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    private void handleAppData() {
        // Queries effective modules on the io scheduler. Headers are added only in CATEGORY_YES
        // sort mode. The list is delivered to refreshView on the main thread, and bindToLifecycle
        // stops delivery once the activity is gone.
        Flowable.fromCallable(()-> moduleDao.queryForEffective())
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .map(moduleInfos -> {
                    if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
                        addHeader(moduleInfos);
                    }
                    return moduleInfos;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshView, MLog::e);
    }

    /**
     * Sorts modules in place and inserts a ModuleHeader before each run of one category name.
     * Category order comes from category seq, and a name with no seq sorts as 0. Within a
     * category, order is by ascending seqShopping. If loading categories throws SQLException,
     * every category sorts as 0.
     */
    private void addHeader(List<ModuleInfo> modules) {
        final HashMap<String, Integer> categorySeq = new HashMap<>();

        try {
            for (CategoryInfo category : moduleBean.category()) {
                categorySeq.put(category.getName(), category.getSeq());
            }
        } catch (SQLException ignored) {
            ignored.printStackTrace();
        }

        Collections.sort(modules, (o1, o2) -> {
            if(TextUtils.equals(o1.getCategoryName(),o2.getCategoryName())){
                return o1.getSeqShopping() - o2.getSeqShopping();
            }
            Integer oseq1=categorySeq.get(o1.getCategoryName());
            if(oseq1==null)
                oseq1=0;
            Integer oseq2=categorySeq.get(o2.getCategoryName());
            if(oseq2==null)
                oseq2=0;
            return oseq1 - oseq2;
        });

        String preName = null;
        // After an insert at i, index i+1 holds the same item, whose name now matches preName, so
        // no second header is added. E.g. [A1, A2, B1] becomes [hA, A1, A2, hB, B1].
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo info = modules.get(i);
            if (!TextUtils.equals(info.getCategoryName(), preName)) {
                preName = info.getCategoryName();
                modules.add(i, new ModuleHeader(preName));
            }
        }
    }

    /**
     * Favorites are taken from the full list with headers skipped and sorted by descending seq.
     * E.g. seq 3, 9, 5 becomes 9, 5, 3. A title header is put first in the top grid only.
     * oldFavList gets the same order so an untouched screen compares as unchanged.
     */
    private void refreshView(List<ModuleInfo> list) {
        List<ModuleInfo> favList = new ArrayList<>();
        oldFavList.clear();
        for (ModuleInfo info : list) {
            if (info.isFavorite() && !(info instanceof ModuleHeader)) {
                favList.add(info);
                oldFavList.add(info);
            }
        }
        Collections.sort(favList, (o1, o2) -> o2.getSeq()-o1.getSeq());
        Collections.sort(oldFavList, (o1, o2) -> o2.getSeq()-o1.getSeq());

        favList.add(0, new ModuleHeader(getString(R.string.p_app_workplace_fav_title), getString(R.string.p_app_workplace_drag_tips)));

        favAppAdapter.setModules(favList);
        allAppAdapter.setModules(list);
    }

    /**
     * Uses reference inequality, so dragging items into a new order, or any add or remove, counts
     * as a change, while identical objects in identical order do not.
     */
    private boolean isDiff() {
        List<ModuleInfo> moduleInfos = favAppAdapter.getModuleItems();
        if (moduleInfos.size() != oldFavList.size()) {
            return true;
        }
        for (int i = 0; i < moduleInfos.size(); i++) {
            if (moduleInfos.get(i) != oldFavList.get(i)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
