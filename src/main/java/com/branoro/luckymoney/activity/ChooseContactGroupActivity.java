/*
 * Lets the user pick exactly `quantity` members of the group given by the "jid" extra and returns
 * their ids to the caller. onCreate reads the intent extras, then afterViews wires the member
 * grid, the horizontal strip of picked avatars and the search box, and handleData loads the
 * members on an IO thread. The grid adapter's getList() is the one selection list: each click
 * changes it, then refreshes both the grid and the strip and recomputes the confirm button. Search
 * filters the cached allUsers in memory, and sure() returns the picked ids with RESULT_OK.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.drarezo.base.BaseActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.GetUserListEvent;
import com.branoro.commonui.model.UserInfo;
import com.branoro.luckymoney.adapter.ContactGroupAdapter;
import com.branoro.luckymoney.type.LMType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.display.StatusBarHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ChooseContactGroupActivity extends BaseActivity<CommonApplication> {
    /**
     * Member grid adapter; its getList() is the selection that the click handler, the avatar strip
     * and sure() all read or change.
     */
    public ContactGroupAdapter adapter;
    public static final int FLAG_CONTACT = 1003;

    /**
     * Group id from the "jid" extra; an empty value makes afterViews finish at once, and sure()
     * sends it back under the same key.
     */
    public String uid;

    @BindString(com.branoro.luckymoney.R.string.lm_tips_choose_limit)
    public String lm_tips_choose_limit;
    @BindString(com.branoro.luckymoney.R.string.lm_tips_choose_ok)
    public String lm_tips_choose_ok;

    public String[] unSelect;
    /**
     * Pick mode; in LMType.Direct a member whose uid equals getLastUid() cannot be picked.
     */
    public LMType type;

    @BindView(com.branoro.luckymoney.R.id.ll_selecteds)
    public RecyclerView ll_selecteds;
    @BindView(com.branoro.luckymoney.R.id.gv_members)
    public PullToRefreshGridView gv_members;
    @BindView(com.branoro.luckymoney.R.id.btn_sure)
    public Button btn_sure;
    @BindView(com.branoro.luckymoney.R.id.empty_layout)
    public View empty_layout;

    /**
     * Exact number of members to pick, default 0. With 0, the button is enabled from the start and
     * every grid click shows the limit toast, since 0 >= 0.
     */
    public int quantity;
    @BindView(com.branoro.luckymoney.R.id.search_tv)
    public EditText search_tv;

    /**
     * Last non-empty member list from handleData or a GetUserListEvent; search filters this list,
     * and an empty keyword restores it.
     */
    public ArrayList<UserInfo> allUsers;
    /**
     * Reused list of matches; handleDelay clears it before getMatchList appends to it.
     */
    public ArrayList<UserInfo> searchResult;
    public String keyWords;
    /**
     * Counter for handleDelay; starts at 0 and is only decremented or reset to 0 there.
     */
    public int count;


    public SelectedAdapter2 selectAdapter;
    public CommonApplication application;

    @Override
    public int getActionBarTitle() {
        return com.branoro.luckymoney.R.string.lm_contact_choose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.luckymoney.R.layout.activity_lm_choose_contacts_group);
        ButterKnife.bind(this);
        StatusBarHelper.setColor(this, getResources().getColor(com.branoro.luckymoney.R.color.lm_redee), 0);
        // The extras must be read before afterViews, which checks uid and, through refreshBtnSure,
        // uses quantity.
        type = (LMType) getIntent().getSerializableExtra("type");
        uid = getIntent().getStringExtra("jid");
        quantity = getIntent().getIntExtra("quantity", 0);
        unSelect = getIntent().getStringArrayExtra("unSelect");
        application = (CommonApplication) getApplicationContext();
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Another path that delivers a member list on the main thread; a null or empty list only hides
     * the dialog and keeps the current grid. The cast needs the event's list to be an ArrayList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetUserListEvent event) {
        hideTipsDialog();
        if (event.getUsers() != null && event.getUsers().size() > 0) {
            allUsers = (ArrayList<UserInfo>) event.getUsers();
            refreshView(event.getUsers());
        }
    }

    public void afterViews() {
        // Ends the screen before any view is wired, so no load or listener is started for a
        // missing group id.
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }

        adapter = new ContactGroupAdapter(this);
        gv_members.setAdapter(adapter);
        gv_members.setPullToRefreshEnabled(false);
        searchResult = new ArrayList<>();
        gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                // A click toggles the item: an unpicked user is added unless Direct mode forbids
                // it or the limit is reached, and a picked user is removed. Example: quantity 2
                // with two picked, so a third pick shows the limit toast and the list stays as it
                // is.
                UserInfo item = (UserInfo) parent.getItemAtPosition(position);
                if (!adapter.getList().contains(item)) {
                    if (type == LMType.Direct && CommonApplication.getApp().getLastUid().equals(item.getUid())) {
                        Toast.makeText(ChooseContactGroupActivity.this,
                                getString(com.branoro.luckymoney.R.string.lm_tips_cannot_myself), Toast.LENGTH_SHORT).show();
                        // Each early return calls the exit hook so that enter and exit stay
                        // paired.
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    if (adapter.getList().size() >= quantity) {
                        Toast.makeText(ChooseContactGroupActivity.this,
                                String.format(lm_tips_choose_limit, quantity), Toast.LENGTH_SHORT).show();
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    adapter.getList().add(item);
                } else {
                    adapter.getList().remove(item);
                }
                // Both views must redraw after the change: the grid shows the new pick state, the
                // strip is handed the list again, and the button count is recomputed.
                adapter.notifyDataSetChanged();
                selectAdapter.setUsers(adapter.getList());
                refreshBtnSure();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        gv_members.setPullToRefreshOverScrollEnabled(false);
        gv_members.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                handleData();
            }
        });
        gv_members.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only while the grid is flinging
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    application.glideResume(view.getContext());
                } else {
                    application.glidePause(view.getContext());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(ChooseContactGroupActivity.this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ll_selecteds.setLayoutManager(manager);
        // The strip is built on adapter.getList(), so it shows the same selection as the grid.
        selectAdapter = new SelectedAdapter2(ChooseContactGroupActivity.this, adapter.getList());
        ll_selecteds.setAdapter(selectAdapter);

        // Called before any data arrives, so the button starts out showing 0 of quantity and is
        // disabled unless quantity is 0.
        refreshBtnSure();
        handleData();
    }

    /**
     * Replaces the grid items, ends any pull-refresh state, and shows empty_layout when the
     * adapter holds no item, as after a search with no match.
     */
    public void refreshView(List<UserInfo> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        gv_members.onRefreshComplete();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with quantity 3 and one pick, the text is lm_tips_choose_ok formatted with 1 and 3,
     * and the button is disabled. At three picks it reads "send" and is enabled.
     */
    private void refreshBtnSure() {
        btn_sure = findViewById(com.branoro.luckymoney.R.id.btn_sure);
        if (quantity == adapter.getList().size()) {
            btn_sure.setText(com.branoro.luckymoney.R.string.send);
            btn_sure.setEnabled(true);
        } else {
            btn_sure.setText(String.format(lm_tips_choose_ok, adapter.getList().size(), quantity));
            btn_sure.setEnabled(false);
        }
    }

    /**
     * Ids are written in pick order; the caller gets the group id under "jid" and the picked ids
     * under "jids".
     */
    @OnClick(com.branoro.luckymoney.R.id.btn_sure)
    public void sure() {
        List<UserInfo> list = adapter.getList();
        String[] jids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            jids[i] = list.get(i).getUid();
        }

        Intent intent = new Intent()
                .putExtra("jid", uid)
                .putExtra("jids", jids);

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * avatar is left unset by the constructor and is filled by onCreateViewHolder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Horizontal strip of picked avatars; it is an inner class so that it can reach the activity's
     * application to load head images.
     */
    @NBSInstrumented
    public class SelectedAdapter2 extends RecyclerView.Adapter<MyViewHolder> {

        public LayoutInflater inflater;
        public List<UserInfo> users;

        public SelectedAdapter2(Context context, List<UserInfo> users) {
            this.inflater = LayoutInflater.from(context);
            this.users = users;
        }

        /**
         * Takes a new list reference and redraws the whole strip.
         */
        public void setUsers(List<UserInfo> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return users.size();
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            loadAvatar(holder, position);
        }

        public void loadAvatar(final MyViewHolder holder, final int position) {
            application.loadHeadImage(holder.avatar, users.get(position).getUid(), "");
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout params are not resolved
            // against the RecyclerView.
            View v = inflater.inflate(com.branoro.luckymoney.R.layout.view_lm_choosecontacts_item, null);
            MyViewHolder holder = new MyViewHolder(v);
            holder.avatar = v.findViewById(com.branoro.luckymoney.R.id.lm_contacts_griditem_img);
            return holder;
        }

    }

    /**
     * Appends each user whose uid contains keyWords, or else whose non-null cn contains it; the
     * else-if adds a user once even when both match. Example: keyWords "12" matches uid "3124". It
     * refreshes even with no users loaded, which then shows the cleared searchResult.
     */
    public void getMatchList() {

        if (allUsers != null && allUsers.size() > 0) {
            Pattern patternId = Pattern.compile("[0-9]*");
            Pattern patternName = Pattern.compile("[a-zA-Z]");
            Pattern patternChina = Pattern.compile("[\u4e00-\u9fa5]");
            for (int i = 0; i < allUsers.size(); i++) {
                if (allUsers.get(i).getUid().contains(keyWords)) {
                    searchResult.add(allUsers.get(i));
                } else if (allUsers.get(i).getCn() != null && allUsers.get(i).getCn().contains(keyWords)) {
                    searchResult.add(allUsers.get(i));
                }
            }
        }
        refreshView(searchResult);
    }

    /**
     * Shows loading, fetches getMembersById(uid) on the io scheduler and delivers the result on
     * the main thread. A null or empty result leaves the grid as it is, and an error only closes
     * the dialog.
     */
    public void handleData() {
        showLoading();
        Observable.fromCallable(new Callable<List<UserInfo>>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public List<UserInfo> call() throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                List<UserInfo> users = getMembers();
                NBSRunnableInstrumentation.sufRunMethod(this);
                return users;
            }

            private List<UserInfo> getMembers() throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                List<UserInfo> users = application.getMembersById(uid);
                NBSRunnableInstrumentation.sufRunMethod(this);
                return users;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<UserInfo> users) {
                        // Same ArrayList cast rule as onEvent; allUsers is replaced only by a
                        // non-empty list.
                        if (users != null && users.size() > 0) {
                            allUsers = (ArrayList<UserInfo>) users;
                            refreshView(users);
                        }
                        // Called on both the success and error paths, so the dialog opened by
                        // showLoading always closes.
                        hideTipsDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideTipsDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // The watcher is attached inside handleData, so one more is added on each call; afterViews
        // calls handleData once.
        search_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and brings back the
                // full list.
                keyWords = s.toString().trim();
                handleDelay();
            }
        });
    }

    // Shows all users for an empty keyword, otherwise only the matching ones
    public void handleDelay() {
        // count starts at 0, so the first call gives -1 and passes the check; a keyword search
        // then resets it to 0.
        if (--count <= 0) {
            if (TextUtils.isEmpty(keyWords)) {
                if (allUsers != null && allUsers.size() > 0) {
                    refreshView(allUsers);
                }
                return;
            }
            // Cleared first because getMatchList only appends.
            searchResult.clear();
            getMatchList();
            count = 0;
        }
    }

    /**
     * Shows the loading dialog only while the grid has no items, so a reload keeps the current
     * list visible without covering it.
     */
    @Override
    public void showLoading(boolean cancelable) {
        if (adapter == null || adapter.isEmpty()){
            super.showLoading(cancelable);
        }
    }

    /**
     * Touch and key events go to the NBS instrumentation before normal dispatch, and the return
     * value comes from super unchanged.
     */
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

    /**
     * Each lifecycle override brackets the super call with NBS begin and end hooks; onStop reports
     * before calling super.
     */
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
