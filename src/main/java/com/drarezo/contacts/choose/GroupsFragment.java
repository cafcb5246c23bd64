/*
 * Shows the user's groups in a chooser list with three sections and a search box on top, and
 * passes chosen groups, or members of a group, to the host. fetchData runs getGroupData, which
 * loads local teams on an io thread, sorts them into collected, owned and other groups, and builds
 * one GroupsAdapter per section under a HeaderAdapter whose header is the search view. A search
 * swaps groupList's adapter to searchHeaderAdapter, which filterByKeyword fills from the section
 * adapters, and clearing the text swaps back. doOnViewCreated must run before getGroupData,
 * because it creates the listener, search view and searchAdapter that getGroupData uses.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.adapter.GroupsAdapter;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.adapter.MergeAdapter;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.out.css.R;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupsFragment extends McChooseFragment {
    /**
     * Slot 0 holds collected groups, slot 1 groups owned by the current user and slot 2 the rest;
     * each slot stays null until getGroupData's map step fills it.
     */
    public GroupsAdapter[] groupsAdapters = new GroupsAdapter[3];
    public GroupsAdapter searchAdapter;
    public GroupsAdapter.OnGroupActionListener groupListItemListener;
    public HeaderAdapter headerAdapter;
    public HeaderAdapter searchHeaderAdapter;
    public McEmptyLayout emptyLayout;

    /**
     * Builds the search header, whose listeners decide which adapter groupList shows. It is
     * inflated with attach set to false because the view is handed to both header adapters rather
     * than added to groupList directly.
     */
    private McSearchView createSearchView() {
        McSearchView editText = (McSearchView) LayoutInflater.from(getContext()).inflate(com.branoro.connect.R.layout.p_contacts_recycle_header_search, groupList, false);
        editText.setInputEnable(true);
        editText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box restores the full sectioned list, but only once headerAdapter
                // exists; before getGroupData finishes there is nothing to go back to.
                if (s.length() == 0 && headerAdapter != null) {
                    groupList.setAdapter(headerAdapter);
                    if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
                        // The empty layout is recomputed only while it is showing; a full-list
                        // count below 3 keeps it visible, so a count of 2 stays VISIBLE and 3
                        // hides it.
                        emptyLayout.setVisibility(headerAdapter.getItemCount() < 3 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
        editText.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Search runs only on the keyboard's search action with non-empty text; returning true
            // consumes that action, and any other action falls through with false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                filterByKeyword(v.getText().toString());
                KeyboardUtils.hideSoftInput(v);
                return true;
            }
            return false;
        });
        return editText;
    }

    /**
     * Collects each item of the filled section adapters whose team name contains keyword, then on
     * the main thread loads the matches into searchAdapter and shows searchHeaderAdapter. Items
     * are gathered adapter by adapter, so a group that is in both the collected slot and another
     * slot yields two entries. Failures are ignored.
     */
    private void filterByKeyword(String keyword){
        // The scan runs on an io thread, and bindToLifecycle ties the subscription to the
        // fragment's lifecycle.
        Observable.fromCallable(() ->{
            List<GroupSelectedItem> newList = new ArrayList<>();
            if (groupsAdapters != null){
                for (GroupsAdapter adapter : groupsAdapters) {
                    if (adapter != null) {
                        List<GroupSelectedItem> adapterItems = adapter.getItems();
                        for (GroupSelectedItem item : adapterItems) {
                            String name = item.getTeamInfo().getName();
                            // The match is a case-sensitive substring test, and a null or empty
                            // name never matches: for keyword "ab", the name "Cab" matches and
                            // "AB" does not.
                            if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                                newList.add(item);
                            }
                        }
                    }
                }
            }
            return newList;
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<GroupSelectedItem>>(getContext()) {
                    @Override
                    public void onSuccess(List<GroupSelectedItem> list) throws Exception {
                        searchAdapter.setItems(list);
                        // The same search view heads both adapters, so the typed text carries over
                        // when the list switches.
                        groupList.setAdapter(searchHeaderAdapter);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    /**
     * Loads the locally cached teams, classifies them and installs the sectioned adapter on
     * groupList. On success it also binds the empty layout and keeps its visibility in step with
     * the item count.
     */
    private void getGroupData() {
        Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getTeams(DataFetchType.LOCAL))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .map(groups -> {
                    // Runs on the io thread. collects comes from the local category list, while
                    // each team from getTeams goes into exactly one of ownerlist or visitList.
                    List<GroupSelectedItem> ownerlist = new ArrayList<>();
                    List<GroupSelectedItem> visitList = new ArrayList<>();
                    List<GroupSelectedItem> collects = new ArrayList<>();
                    Collection<TeamInfo> categoryGroups = GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList();
                    for (TeamInfo groupInfo : categoryGroups) {
                        collects.add(new GroupSelectedItem(groupInfo));
                    }
                    for (TeamInfo group : groups) {
                        GroupSelectedItem item = new GroupSelectedItem(group);
                        // The tag records whether the team also appears in the category list;
                        // contains relies on TeamInfo's equals.
                        group.setTag(categoryGroups.contains(group)); // 是否收藏
                        // A team counts as owned when its owner equals the current SDK uid,
                        // compared with TextUtils.equals, which accepts null on either side.
                        if (TextUtils.equals(group.getOwner(), MucSdk.uid())) { // 圈主
                            ownerlist.add(item);
                        } else {
                            visitList.add(item);
                        }
                    }
                    // Each slot is replaced on every load, so notifyItemChange, setMultiMode and
                    // filterByKeyword always see the latest lists.
                    groupsAdapters[0] = new GroupsAdapter(2, collects, env());
                    groupsAdapters[1] = new GroupsAdapter(0, ownerlist, env());
                    groupsAdapters[2] = new GroupsAdapter(1, visitList, env());
                    groupsAdapters[0].setListener(groupListItemListener);
                    groupsAdapters[1].setListener(groupListItemListener);
                    groupsAdapters[2].setListener(groupListItemListener);
                    // Arrows are enabled only in onlySelectUser mode, where clicking a group opens
                    // its member list.
                    groupsAdapters[0].setArrowEnabled(env().onlySelectUser());
                    groupsAdapters[1].setArrowEnabled(env().onlySelectUser());
                    groupsAdapters[2].setArrowEnabled(env().onlySelectUser());
                    // searchView must already exist here, which is why doOnViewCreated creates it
                    // before any fetch.
                    headerAdapter = new HeaderAdapter(searchView, groupsAdapters);
                    return headerAdapter;
                }).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<MergeAdapter>(getContext()) {
                    @Override
                    public void onSuccess(MergeAdapter mergeAdapter) throws Exception {
                        groupList.setAdapter(mergeAdapter);
                        // The empty layout is bound only after the adapter is set, so emptyLayout
                        // is null until now, and the search box's text watcher checks for that.
                        emptyLayout = McEmptyLayout.bindTarget(groupList);
                        emptyLayout.setStateAppearance(0,getString(com.branoro.connect.R.string.p_session_no_group_tip));
                        emptyLayout.requestShowTargetView();
                        // The empty layout is bound to searchAdapter, while the visibility set
                        // below follows the merged list's count.
                        emptyLayout.bindAdapter(searchAdapter);
                        emptyLayout.setVisibility(mergeAdapter.getItemCount() < 3 ? View.VISIBLE : View.GONE);
                        // Every change callback funnels into onChanged, so the empty state is
                        // rechecked after inserts, removals, moves and payload updates alike.
                        mergeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                emptyLayout.setVisibility(mergeAdapter.getItemCount() < 3 ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onItemRangeChanged(int positionStart, int itemCount) {
                                onChanged();
                            }

                            @Override
                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                onChanged();
                            }

                            @Override
                            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                                onChanged();
                            }

                            @Override
                            public void onItemRangeRemoved(int positionStart, int itemCount) {
                                onChanged();
                            }

                            @Override
                            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                                onChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Failures are only logged, and groupList keeps whatever adapter it had.
                        MLog.e(e);
                    }

                    @Override
                    public void onFinal() {
                        hideTipsDialog();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    /**
     * Bound by ButterKnife in createView and null until then.
     */
    @BindView(R.id.group_list)
    public RecyclerView groupList;

    public McSearchView searchView;

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only once, then reused each time the fragment's view is
        // created again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(com.branoro.connect.R.layout.p_contacts_fragment_groups, container, false);
            ButterKnife.bind(this, fragmentView);
        }
        return fragmentView;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        StickyHeadersLinearLayoutManager linearLayoutManager = new StickyHeadersLinearLayoutManager<>(getContext());
        groupList.setLayoutManager(linearLayoutManager);
        groupList.setHasFixedSize(true);
        // Order matters: searchView feeds searchHeaderAdapter here, and headerAdapter later in
        // getGroupData.
        searchView = createSearchView();
        searchAdapter = new GroupsAdapter(env());
        searchAdapter.setArrowEnabled(env().onlySelectUser());
        searchHeaderAdapter = new HeaderAdapter(searchView, searchAdapter);
        // One listener is shared by searchAdapter and the three section adapters, so clicks and
        // checks behave the same in search results and in the full list.
        groupListItemListener = new GroupsAdapter.OnGroupActionListener() {
            @Override
            public void onCollapseChanged(GroupsAdapter adapter, int position, boolean expand) {
                // Forwards the flag unchanged to the adapter that raised the event.
                adapter.setCollapsed(expand);
            }

            @Override
            public void onItemClick(GroupsAdapter adapter, GroupsAdapter.ItemHolder holder, GroupSelectedItem item) {
                if (env() == null){
                    return;
                }
                // In onlySelectUser mode a group click opens GroupMemberFragment for that group
                // and the clicked member becomes the result; otherwise the group item itself is
                // the result.
                if (env().onlySelectUser()) {
                    GroupMemberFragment fragment = GroupMemberFragment.newInstance(item.uniqueKey());
                    fragment.setOnMemberItemClickListener((holder1, item1) -> {
                        env().setResult(item1);
                    });
                    env().addFragment(fragment);
                } else {
                    env().setResult(item);
                }
            }

            @Override
            public void onItemCheckChanged(GroupsAdapter.ItemHolder holder, GroupSelectedItem item, boolean checked) {
                if (env() == null){
                    return;
                }
                // In multi mode, checking or unchecking adds the item to or removes it from the
                // host's selection; without a host nothing happens.
                if (checked) {
                    env().addSelected(item);
                } else {
                    env().removeSelected(item);
                }
            }
        };
        searchAdapter.setListener(groupListItemListener);
    }

    @Override
    public void fetchData() {
        getGroupData();
    }

    @Override
    public void notifyDataSetChanged() {
        // Before getGroupData has set an adapter on groupList there is nothing to refresh.
        if (groupList.getAdapter() != null) {
            groupList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        // Stops at the first adapter that reports a refresh. Slots that getGroupData has not
        // filled yet are skipped.
        if (groupsAdapters != null) {
            for (GroupsAdapter adapter : groupsAdapters) {
                if (adapter != null && adapter.refreshItem(item)) {
                    break;
                }
            }
        }
    }

    @Override
    public void setMultiMode(boolean enable) {
        if (groupsAdapters != null) {
            for (GroupsAdapter adapter : groupsAdapters) {
                if (adapter != null) {
                    adapter.setMultiSelect(enable);
                }
            }
        }
        // searchAdapter is created in doOnViewCreated, so this call relies on that method having
        // run.
        searchAdapter.setMultiSelect(enable);
    }
}
