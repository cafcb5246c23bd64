package com.drarezo.session.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.connect.R;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.widget.Sidebar;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import java.util.List;

import app.chat.ui.GroupMemberSorter;
import app.im.manager.GroupManagerAccessor;
import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The members of a group ("sid"), sorted by name with a letter index. Mode 2 (from the group
 * settings) lists them and lets the owner or a manager pick members and remove them from the
 * group; mode 4 (from group management) picks the member the group is transferred to; mode 3 (from
 * the group managers) checks the managers, each check making a member a manager or taking it away.
 */
public class GroupMemberActivity extends McBaseActivity {
    public static final int MODE_MEMBERS = 2;
    public static final int MODE_TRANSFER = 4;
    public static final int MODE_MANAGERS = 3;

    public PullToRefreshStickyListHeadersListView groupMemberList;
    public Sidebar sidebar;
    public View emptyLayout;
    public TextView dialogTv;
    public RecyclerView selected;
    public TextView ok;
    public View confirmLayout;

    public String sid;
    public int mode;
    public boolean isDepartGroup;
    public boolean isCoCoGroup;
    public GroupMemberAdapter adapter;
    public final GroupMemberSorter sorter = new GroupMemberSorter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra("sid");
        mode = getIntent().getIntExtra("mode", MODE_MEMBERS);
        isDepartGroup = getIntent().getBooleanExtra("isDepartGroup", false);
        isCoCoGroup = getIntent().getBooleanExtra("isCoCoGroup", false);
        setToolbarTitle(R.string.p_session_group_member_title);

        adapter = new GroupMemberAdapter(this);
        adapter.setEditMode(mode == MODE_TRANSFER ? GroupMemberAdapter.EditMode.TRANSFER
                : mode == MODE_MANAGERS ? GroupMemberAdapter.EditMode.MANAGER_SET : GroupMemberAdapter.EditMode.NORMAL);
        groupMemberList.getRefreshableView().setAdapter(adapter);
        groupMemberList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        groupMemberList.setOnRefreshListener(refreshView -> refreshMembers(true));
        sidebar.setDialog(dialogTv);
        sidebar.setOnTouchingChangedListener(letter -> {
            int position = adapter.getPositionForLetter(letter);
            if (position >= 0) {
                groupMemberList.getRefreshableView().setSelection(position);
            }
        });
        adapter.setMemberClickListener((view, position, model) -> {
            if (mode == MODE_TRANSFER) {
                transferTo(model.getMember());
            }
        });
        View delete = findViewById(R.id.action_manage_del);
        delete.setOnClickListener(v -> {
            if (adapter.getEditMode() == GroupMemberAdapter.EditMode.MEMBER_DEL) {
                removeSelected();
            } else {
                adapter.setEditMode(GroupMemberAdapter.EditMode.MEMBER_DEL);
                adapter.notifyDataSetChanged();
            }
        });
        refreshMembers(false);
    }

    /**
     * Shows the members again after a local change (a manager role flipped in the list), and has
     * loadMembers send the flipped roles to the server (add or remove manager).
     */
    public void refreshMembersOnly() {
        adapter.notifyDataSetChanged();
        adapter.loadMembers(sid).subscribeOn(Schedulers.io()).subscribe(members -> { }, MLog::e);
    }

    void refreshMembers(boolean forceRemoteSync) {
        sorter.getGroupMembers(this, sid, forceRemoteSync)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::showMembers, e -> {
                    MLog.e(e);
                    groupMemberList.onRefreshComplete();
                });
    }

    void showMembers(List<GroupMemberSortModel> members) {
        groupMemberList.onRefreshComplete();
        adapter.replaceItems(members);
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
        Member me = sorter.getCurrentMember();
        findViewById(R.id.action_manage_del).setVisibility(mode == MODE_MEMBERS && !isDepartGroup && !isCoCoGroup
                && me != null && (me.isOwner() || me.isManager()) ? View.VISIBLE : View.GONE);
    }

    /** Removes the members picked in delete mode from the group, then lists the group again. */
    void removeSelected() {
        List<UserIdentifierInfo> picked = adapter.getSelectedIdentifiers();
        if (picked.isEmpty()) {
            return;
        }
        String[] ids = new String[picked.size()];
        String[] appKeys = new String[picked.size()];
        for (int i = 0; i < picked.size(); i++) {
            ids[i] = picked.get(i).getAccount();
            appKeys[i] = picked.get(i).getAppKey();
        }
        Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().removeMembers(sid, MIMClient.getUsername(), ids, appKeys))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(done -> {
                    picked.clear();
                    adapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
                    refreshMembers(true);
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(getContext(), R.string.p_session_group_member_remove_failed);
                });
    }

    void transferTo(Member member) {
        if (member == null || TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
            return;
        }
        // in the order ImRequest.prepareTransferManager takes them: team, from, its app key, to, its app key,
        // whether the old owner leaves the group (no: the transfer keeps him a member)
        Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().transferManager(sid, MIMClient.getUsername(),
                MIMClient.getAppKey(), member.getAccount(), member.getAccountApp(), false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(done -> finish(), e -> {
                    MLog.e(e);
                    ToastUtils.showShort(getContext(), R.string.p_session_group_member_transfer_failed);
                });
    }
}
