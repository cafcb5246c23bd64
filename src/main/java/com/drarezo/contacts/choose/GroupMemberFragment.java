/*
 * Shows the members of one group as an alphabetised list with sticky section headers and a letter
 * sidebar, inside a chooser where members can be searched and selected. fetchData loads the
 * group's members, looks up their organization user records, and hands both to handleData, which
 * merges them into sorted MemberSelectedItem rows for mAdapter. A search filters mAdapter's rows
 * into searchAdapter and swaps that adapter, with its own header decoration, into the same
 * RecyclerView. Clearing the search text swaps the main adapter back. Check changes on rows are
 * forwarded to the chooser environment returned by env().
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.adapter.GroupMemberAdapter;
import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.widget.McSidebar;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersDecoration;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.map.sdk.util.pinyin.PinyinFormat;
import com.branoro.map.sdk.util.pinyin.PinyinHelper;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.NetWorkUtil;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberFragment extends McChooseFragment {
    /**
     * Group whose members are listed; newInstance is the only place that sets it, and every fetch
     * passes it to the group manager.
     */
    public String teamId;
    @BindView(com.branoro.wrap.R.id.list_view)
    public RecyclerView listView;
    @BindView(R.id.index_view)
    public TextView indexView;
    @BindView(R.id.sidebar)
    public McSidebar sidebar;

    /**
     * mAdapter always holds the full member list; searchAdapter holds only the rows that matched
     * the last search.
     */
    public GroupMemberAdapter mAdapter;
    public GroupMemberAdapter searchAdapter;
    /**
     * Each decoration draws the headers of its own adapter, so the one matching the adapter on
     * screen must be the one attached at decoration index 0.
     */
    public StickyRecyclerHeadersDecoration decoration;
    public StickyRecyclerHeadersDecoration searchDecoration;
    public LinearLayoutManager mLinearLayoutManager;
    public GroupMemberAdapter.OnMemberItemClickListener mOnItemClickListener;
    public McEmptyLayout emptyLayout;
    /**
     * Written on a background thread in fetchData and read later in onSuccess to build rows, so it
     * must hold the members that the user lookup was made for.
     */
    public List<Member> memberList;

    /**
     * 对应所有群成员的mid以及设置的基本信息
     */
    public List<OrganizationUser> userList = new ArrayList<>();
    /**
     * Rebuilt by handleData on each non-empty member list; when memberList is empty the previous
     * list is returned unchanged.
     */
    public List<MemberSelectedItem> memberSelectedItemList;

    public static GroupMemberFragment newInstance(@NonNull String teamId) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.teamId = teamId;
        return fragment;
    }


    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View root = layoutInflater.inflate(R.layout.p_contacts_fragement_group_member, viewGroup, false);
        // Fills listView, indexView and sidebar, which doOnViewCreated uses right away, so binding
        // must happen here first.
        ButterKnife.bind(this, root);
        return root;
    }


    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(view, savedInstanceState);

        mAdapter = new GroupMemberAdapter(env());
        // Filtered results reuse the member row layout but leave out the search bar.
        searchAdapter = new GroupMemberAdapter(env()) {
            @Override
            public boolean showSearchBar() {
                return false;
            }
        };
        decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        searchDecoration = new StickyRecyclerHeadersDecoration(searchAdapter);


        mLinearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLinearLayoutManager);
        listView.addItemDecoration(decoration);
        // One listener serves both adapters, so clicks and checks act the same in the full list
        // and in search results.
        GroupMemberAdapter.OnItemActionListener onItemClickListener = new GroupMemberAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(GroupMemberAdapter.ItemViewHolder holder, MemberSelectedItem item) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, item);
                }
            }

            @Override
            public void onItemLongClick(GroupMemberAdapter.ItemViewHolder holder, MemberSelectedItem item) {

            }

            @Override
            public void onItemCheckedChange(GroupMemberAdapter.ItemViewHolder holder, MemberSelectedItem item,
                          boolean multiMode) {
                if (env() != null) {
                    // The flag carries the row's new check state: true adds the item to the
                    // chooser's selection, false removes it.
                    if (multiMode) {
                        env().addSelected(item);
                    } else {
                        env().removeSelected(item);
                    }
                }
            }

            @Override
            public void onAvatarClick(GroupMemberAdapter.ItemViewHolder holder, MemberSelectedItem item) {

            }

            @Override
            public void onSearch(TextView editText) {
                // Filtering runs off the main thread; the keyboard is hidden at once without
                // waiting for the result.
                searchAdapter.setKeyword(editText.getText().toString());
                filterByKeyword(editText.getText().toString());

                KeyboardUtils.hideSoftInput(editText);
            }

            @Override
            public void onSearchTextChanged(Editable editable) {
                // Typing does not filter; only clearing the field restores the full list, its
                // decoration and its data.
                if (editable.length() == 0) {
                    // Decorations are swapped only when needed, so the same decoration is never
                    // added twice.
                    if (listView.getItemDecorationAt(0) != decoration) {
                        listView.removeItemDecoration(searchDecoration);
                        listView.addItemDecoration(decoration);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    listView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // Whenever the full list changes, the sidebar letters are rebuilt from its sections, and a
        // touched letter scrolls to that section's first row; Math.max clamps a negative position
        // to the top row.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sidebar.setLetter(mAdapter.getSections());
                sidebar.setDialog(indexView);
                sidebar.setOnTouchingChangedListener(letter -> {
                    int index = mAdapter.getPositionForSection(letter.charAt(0));
                    mLinearLayoutManager.scrollToPositionWithOffset(Math.max(0, index), 0);
                });
            }
        });
        mAdapter.setOnItemActionListener(onItemClickListener);
        // Both observers replace the sidebar's listener, so the sidebar follows whichever adapter
        // changed last.
        searchAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sidebar.setLetter(searchAdapter.getSections());
                sidebar.setDialog(indexView);
                sidebar.setOnTouchingChangedListener(letter -> {
                    int index = searchAdapter.getPositionForSection(letter.charAt(0));
                    mLinearLayoutManager.scrollToPositionWithOffset(Math.max(0, index), 0);
                });
            }
        });
        searchAdapter.setOnItemActionListener(onItemClickListener);
        listView.setAdapter(mAdapter);

        emptyLayout = McEmptyLayout.bindTarget(listView);
        // State 3 is given the no-result text and icon used when a search finds nothing.
        emptyLayout.setStateAppearance(3, R.string.p_search_no_result_tip, R.drawable.mc_ic_empty_layout_no_result);
        // The empty layout shows only when a search returns no rows; swapping back to the full
        // list hides it.
        searchAdapter.registerAdapterDataObserver(new McEmptyLayout.SimpleAdapterDataObserver() {
            @Override
            public void onChanged() {
                if (searchAdapter.getData() != null && searchAdapter.getData().size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        emptyLayout.requestShowTargetView();
    }

    /**
     * Matches by case-sensitive substring on name or unique key over mAdapter's rows; for example,
     * keyword "an" keeps a row named "Lan" but not one named "LAN", and an empty keyword keeps
     * every row.
     */
    private void filterByKeyword(String keyword) {

        Observable.fromCallable(() -> {
            List<MemberSelectedItem> result = new ArrayList<>();
            for (MemberSelectedItem item : mAdapter.getData()) {
                if (item.name().contains(keyword) || item.uniqueKey().contains(keyword)) {
                    result.add(item);
                }
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<MemberSelectedItem>>(this.getContext()) {
                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onSuccess(List<MemberSelectedItem> memberSelectedItems) throws Exception {
                        // Data is set before the adapter swap, so the list never shows the search
                        // adapter's stale rows.
                        searchAdapter.setData(memberSelectedItems);
                        if (listView.getItemDecorationAt(0) != searchDecoration) {
                            listView.removeItemDecoration(decoration);
                            listView.addItemDecoration(searchDecoration);
                        }
                        listView.setAdapter(searchAdapter);
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });

    }

    @Override
    public void fetchData() {
        // The first source emits only when the network is up and the remote-backed fetch returns a
        // list; every other case, errors included, just completes, so firstElement falls through
        // to the local-only fetch.
        Observable.concat(Observable.create(emitter -> {
                    if (NetWorkUtil.isNetworkAvailable(getContext())) {
                        try {
                            memberList = GroupManagerAccessor.getGroupManager().getMembers(teamId, DataFetchType.LOCAL_REMOTE);
                            if (memberList != null) {
                                emitter.onNext(memberList);
                            } else {
                                emitter.onComplete();
                            }
                        } catch (Throwable throwable) {
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onComplete();
                    }
                }), Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getMembers(teamId, DataFetchType.LOCAL)))
                .firstElement()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .map(members -> {
                    // Replaces the field so the later merge uses the same members whose accounts
                    // are looked up below.
                    memberList = members;
                    List<String> memberMidList = new ArrayList<>();
                    for (Member member : members) {
                        memberMidList.add(member.getAccount());
                    }
                    return memberMidList;
                })
                .toObservable()
                .concatMap(memberMidList -> {
                    // An empty account list becomes an error, which reaches onFailed and shows the
                    // fetch-failed tip instead of a user lookup.
                    if (memberMidList.isEmpty()) {
                        return Observable.error(new IllegalArgumentException("No members"));
                    } else {
                        return Organization.getInstance(getContext()).getUsers(OrgRequestHeaderBuilder.max(),
                                memberMidList.toArray(new String[0]));
                    }
                })
                .subscribe(new McObserver<List<OrganizationUser>>(getContext()) {

                    @Override
                    public void onSuccess(List<OrganizationUser> result) throws Exception {
                        // Users are appended to userList, which handleData then pairs with
                        // memberList by account.
                        userList.addAll(result);
                        handleData(memberList, userList);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        // Tip state 3 with the team-member fetch failure text.
                        showTips(3, getString(R.string.mc_hit_get_team_member_failed));
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });


    }

    /**
     * Keys users by org id, pairs each member with a non-empty account to the user whose org id
     * equals that account, sets its index letter, sorts with MemberSelectedItem's ordering and
     * delivers the list to mAdapter on the main thread.
     */
    private void handleData(List<Member> memberList, List<OrganizationUser> updateList) {
        Observable.fromCallable(() -> {
            if (memberList != null && memberList.size() > 0) {
                memberSelectedItemList = new ArrayList<>(memberList.size());

                Map<String, OrganizationUser> updateMap = new HashMap<>();
                if (updateList != null) {
                    for (OrganizationUser item : updateList) {
                        updateMap.put(item.getOrgId(), item);
                    }
                }

                for (Member member : memberList) {
                    if (!TextUtils.isEmpty(member.getAccount())) {
                        //Update Map中存在对应的用户信息
                        OrganizationUser update = updateMap.get(member.getAccount());
                        MemberSelectedItem item = new MemberSelectedItem(member, update);
                        // Members with role "2" or "1" get the "#" index; others use their user's
                        // pinyin, or null when no user matched.
                        if ("2".equals(item.getMember().getRole()) || "1".equals(item.getMember().getRole())) {
                            item.setAlphaIndex("#");
                        } else {
                            item.setAlphaIndex(update == null ? null : getPyByUser(update));
                        }
                        // Tells the adapter the current user's role when that user appears among
                        // the members.
                        if (TextUtils.equals(MucSdk.uid(), member.getAccount())) {
                            mAdapter.setMyRole(member.getRole());
                        }
                        memberSelectedItemList.add(item);
                    }

                }
                //排序
                Collections.sort(memberSelectedItemList);
            }
            return memberSelectedItemList;
        }).subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<MemberSelectedItem>>(this.getContext()) {

                    @Override
                    public void onSuccess(List<MemberSelectedItem> item) throws Exception {
                        mAdapter.setData(item);
                        if (env() != null) {
                            // Stores the member count in the host's intent extras.
                            env().getIntent().putExtra("memberCount", item.size());
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void onFinal() {
                        // Runs after success or failure, so the loading dialog is always
                        // dismissed.
                        hideTipsDialog();
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    /**
     * 从用户中获取拼音
     */
    private String getPyByUser(OrganizationUser user) {
        // Prefers py, then cn converted to pinyin without tones or separators, then uid; py "li"
        // gives "LI", and the uid is returned without changing case.
        if (!TextUtils.isEmpty(user.getPy())) {
            return user.getPy().toUpperCase();
        }
        if (!TextUtils.isEmpty(user.getCn())) {
            return PinyinHelper.convertToPinyinString(user.getCn(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
        }
        return user.getUid();
    }

    @Override
    public void notifyDataSetChanged() {
        // Redraws the full list, such as after the chooser's selection changes.
        mAdapter.refresh();
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        // Redraws only the row for the given item.
        mAdapter.refreshItem(item);
    }

    @Override
    public void setMultiMode(boolean multiMode) {
        // Turns on multi-select in the full list's adapter.
        mAdapter.enableMultiMode();
    }

    /**
     * Receives plain row clicks from both adapters; may be null, in which case clicks are ignored.
     */
    public void setOnMemberItemClickListener(GroupMemberAdapter.OnMemberItemClickListener listener) {
        mOnItemClickListener = listener;
    }

}
