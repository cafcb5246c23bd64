/*
 * Lets the user choose and order workplace cards: one RecyclerView shows a "my cards" list and an
 * "other cards" list through a MergeAdapter. handlerData loads all modules off the main thread,
 * splits the shown ones by isFavCard, sorts both lists and records the starting order of my cards
 * in oldCardIds. Add and delete clicks move a module between myCards and notMyCards and set its
 * card status, and dragging reorders my cards. On back, hasChange compares the current order with
 * oldCardIds; if they differ, favorites for new cards and the new card order are sent before the
 * screen closes.
 */
package com.drarezo.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.app.adapter.WorkplaceCardEditAdapter;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.widget.adapter.MergeAdapter;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.rx.transformer.BindingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 编辑我的卡片
 */
@NBSInstrumented
public class CardEditActivity extends McBaseActivity {

    @BindView(com.exmidea.R.id.content)
    public RecyclerView content;

    public MergeAdapter mergeAdapter;
    public WorkplaceCardEditAdapter myCardAdapter;
    public WorkplaceCardEditAdapter notMyCardAdapter;
    /**
     * Widget ids of myCards in sorted order at load time; hasChange compares the current list
     * against it index by index.
     */
    public List<Long> oldCardIds = new ArrayList<>();
    /**
     * Shared by handlerData, the card listener and onBackPressed; the adapters receive these lists
     * through setData.
     */
    public List<ModuleInfo> myCards = new ArrayList<>();
    public List<ModuleInfo> notMyCards = new ArrayList<>();
    /**
     * Widget ids of the two system modules, collected during load whatever their card state, and
     * appended to the saved order when absent.
     */
    public ArrayList<Long> systemWidgetIdList = new ArrayList<>();
    public ModuleDao moduleDao;

    @Override
    public int getActionBarTitle() {
        return R.string.p_app_card_edit_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_app_card_edit);
        ButterKnife.bind(this);
        afterView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterView() {
        moduleDao = ModuleDao.getInstance(this);
        content.setLayoutManager(new LinearLayoutManager(this));
        myCardAdapter = new WorkplaceCardEditAdapter(R.string.p_app_card_my_card_title);
        notMyCardAdapter = new WorkplaceCardEditAdapter(R.string.p_app_card_not_my_card_title, R.layout.p_card_edit_empty);
        mergeAdapter = new MergeAdapter(myCardAdapter, notMyCardAdapter);
        content.setAdapter(mergeAdapter);
        // getMovementFlags below decides which rows may be dragged; swipe and long-press drag are
        // both turned off.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(myCardAdapter) {

            @Override
            public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
                return super.canDropOver(recyclerView, current, target);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A row may move up or down only when its item exists, its card status is not 0
                // and it is not one of the two system modules; any other row gets no movement, and
                // no row gets swipe directions.
                ModuleInfo item = myCardAdapter.getItem(viewHolder.getAdapterPosition());
                if (item != null && item.getCardStatus() != 0 && !"com.drarezo.native.ad".equals(item.getIdentifier()) && !"com.drarezo.native.app".equals(item.getIdentifier())) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                } else {
                    return makeMovementFlags(0, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                return super.onMove(recyclerView, source, target);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // No swipe-to-dismiss, so cards leave my list only through the delete button.
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A drag therefore starts only from onDragStart, which calls startDrag on the
                // holder passed in by the adapter.
                return false;
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(content);

        WorkplaceCardEditAdapter.CardEditListener cardEditListener = new WorkplaceCardEditAdapter.CardEditListener() {
            @Override
            public void onDragStart(ModuleInfo data, WorkplaceCardEditAdapter.CardEditViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void onDragEnd(ModuleInfo data, WorkplaceCardEditAdapter.CardEditViewHolder holder) {

            }

            @Override
            public void onAddClick(ModuleInfo data, WorkplaceCardEditAdapter.CardEditViewHolder holder) {
                // Cards already favorited or hidden move straight away; any other card asks first,
                // because onBackPressed will also add such a card to favorites.
                if (data.isFavorite() || data.isHidden()) {
                    // Status 1 marks the card as mine; removal is notified at the holder's
                    // position, while the my-cards adapter is reset with the whole list.
                    data.setCardStatus(1);
                    notMyCards.remove(data);
                    notMyCardAdapter.notifyItemRemoved(holder.getAdapterPosition());
                    myCards.add(data);
                    myCardAdapter.setData(myCards);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.p_app_card_add_tips)
                            .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                            .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog1, which) -> {
                                data.setCardStatus(1);
                                notMyCards.remove(data);
                                notMyCardAdapter.notifyItemRemoved(holder.getAdapterPosition());
                                myCards.add(data);
                                myCardAdapter.setData(myCards);
                            }).create();
                    // The move runs only from the positive button; cancel leaves both lists and
                    // the card status unchanged.
                    McDialogFragment.newInstance(dialog).show(getSupportFragmentManager());
                }
            }

            @Override
            public void onDeleteClick(ModuleInfo data, WorkplaceCardEditAdapter.CardEditViewHolder holder) {
                // Status 0 takes the card out of my cards, which also makes getMovementFlags
                // refuse to drag it.
                data.setCardStatus(0);
                myCards.remove(data);
                myCardAdapter.notifyItemRemoved(holder.getAdapterPosition());
                notMyCards.add(data);
                notMyCardAdapter.setData(notMyCards);
            }

        };
        myCardAdapter.setListener(cardEditListener);
        notMyCardAdapter.setListener(cardEditListener);
        handlerData();
        ModuleBean.getInstance(this).getWidgetsWithCardInfo();
    }

    /**
     * Puts higher cardSeq first and, on equal cardSeq, higher widgetId first; e.g. w1 seq 2
     * against w2 seq 5 gives 5 - 2 = 3, so the seq 5 card sorts ahead. Any exception while
     * comparing makes the pair compare equal.
     */
    public Comparator<ModuleInfo> comparator = (w1, w2) -> {
        try {
            int cardSeq = w2.getCardSeq() - w1.getCardSeq();
            return cardSeq == 0 ? (int) (w2.getWidgetId() - w1.getWidgetId()) : cardSeq;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    /**
     * Both lists are cleared before refilling; query, split and sort run on an io thread and only
     * refreshView runs on the main thread. bindToLifecycle ends the stream on the matching
     * lifecycle event, and errors are logged through MLog.e.
     */
    private void handlerData() {
        myCards.clear();
        notMyCards.clear();
        Observable.fromCallable(() -> moduleDao.queryAll()).map(modules -> {
            for (ModuleInfo m :
                    modules) {
                // Only modules with isShowCard that pass isInclude enter either list; isFavCard
                // picks which one.
                if (m.isShowCard() && isInclude(m.getIdentifier())) {
                    if (m.isFavCard()) {
                        myCards.add(m);
                    } else {
                        notMyCards.add(m);
                    }
                }
                if ("com.drarezo.native.ad".equals(m.getIdentifier()) || "com.drarezo.native.app".equals(m.getIdentifier()))
                    systemWidgetIdList.add(m.getWidgetId());
            }
            return modules;
        }).map(modules -> {
            // Sorting comes before oldCardIds is filled, so the recorded baseline matches the
            // order the adapter first shows.
            Collections.sort(myCards, comparator);
            Collections.sort(notMyCards, comparator);
            for (ModuleInfo card : myCards) {
                oldCardIds.add(card.getWidgetId());
            }
            return modules;
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(module -> refreshView(), MLog::e);
    }

    /**
     * Reports a change when the counts differ or any index holds a different widget id; e.g.
     * baseline [7, 3] against current [3, 7] differs at index 0 and returns true, while the same
     * ids in the same order return false.
     */
    private boolean hasChange() {
        if (myCards.size() != oldCardIds.size()) return true;
        final int size = myCards.size();
        for (int index = 0; index < size; index++) {
            if (myCards.get(index).getWidgetId() != oldCardIds.get(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the current lists to the adapters; runs on the main thread after loading.
     */
    private void refreshView() {
        myCardAdapter.setData(myCards);
        notMyCardAdapter.setData(notMyCards);
    }

    @Override
    public void onBackPressed() {
        // With no change the screen closes at once; otherwise the observer below finishes it once
        // the requests end.
        if (!hasChange()) {
            super.onBackPressed();
        } else {
            // Collects the widget ids of myCards in display order, each followed by a comma, e.g.
            // "7,3,".
            StringBuilder data = new StringBuilder();
            List<String> favorite = new ArrayList<>();
            for (int i = 0; i < myCards.size(); i++) {
                ModuleInfo widget = myCards.get(i);
                data.append(widget.getWidgetId()).append(",");
                // 未收藏且未隐藏的卡片需要先收藏
                if (widget.isFavorite() || widget.isHidden()) continue;
                favorite.add(widget.getIdentifier());
            }
            // 系统卡片始终保留在列表中
            for (Long systemWidgetId : systemWidgetIdList) {
                String wId = systemWidgetId + "";
                // The leading comma turns "7,3," into ",7,3," so the search for ",3," matches
                // whole ids only and does not find 3 inside 13.
                if (("," + data).indexOf("," + wId + ",") == -1) {
                    data.append(wId).append(",");
                }
            }
            // addFavorite, when needed, comes first and updateCards last; zip emits only after
            // each has emitted, and an error in either reaches onFailed.
            List<Observable<Result>> observables = new ArrayList<>();
            if (!favorite.isEmpty()) {
                final Observable<Result> resultObservable = MapSDK.provideMapRestClient(this).addFavorite(favorite.toArray(new String[]{})).compose(new BindingTransformer<>());
                observables.add(resultObservable);
            }
            observables.add(MapSDK.provideMapRestClient(this).updateCards(data.toString()).compose(new BindingTransformer<>()));
            // onSuccess reloads module info and finishes, onFailed only logs, and onFinal also
            // calls finish; showLoading runs on subscribe and hideTipsDialog on termination.
            MapObserver<Result> observer = new MapObserver<Result>() {
                @Override
                public void onFailed(Throwable e) {
                    MLog.e(e);
                }

                @Override
                public void onFinal() {
                    CardEditActivity.this.finish();
                }

                @Override
                public boolean showToast(Throwable throwable) {
                    return true;
                }

                @Override
                public void onSuccess(Result result) throws Exception {
                    ModuleBean.getInstance(CardEditActivity.this).getWidgetsWithCardInfo();
                    CardEditActivity.this.finish();
                }
            };
            // 只取最后一个请求（updateCards）的结果
            Observable.zip(observables, objects -> (Result) objects[objects.length - 1])
                    .compose(bindToLifecycle())
                    .doOnSubscribe(disposable -> showLoading())
                    .doOnTerminate(this::hideTipsDialog)
                    .subscribeOn(Schedulers.io()).subscribe(observer);
        }
    }

    @McAspect
    private boolean isInclude(String identifier) {
        return true;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Reports the touch to gesture instrumentation before normal dispatch.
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
        // These lifecycle overrides wrap each super call in instrumentation begin and end calls;
        // onStop reports once before calling super.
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
    public void onStop(){
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
