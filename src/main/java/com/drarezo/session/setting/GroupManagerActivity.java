package com.drarezo.session.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.model.GroupMemberSortModel;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.log.MLog;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.session.adapter.GroupManagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.chat.ui.GroupMemberSorter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The group's owner and managers, fetched from the server and sorted as the member list is, again
 * when a manager is added or removed. Opened from GroupManageActivity with the group's sid in "sid";
 * the owner's "Set managers" opens the member list in its manager mode.
 */
public class GroupManagerActivity extends McBaseActivity {
    public static final String EXTRA_SID = "sid";

    public String sid;
    public RecyclerView list;
    public GroupManagerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_group_manager);
        sid = getIntent().getStringExtra(EXTRA_SID);
        setToolbarTitle(R.string.p_session_group_manager_title);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupManagerAdapter(this);
        list.setAdapter(adapter);
        // the owner sets and takes away the manager role on the member list (GroupMemberAdapter's MANAGER_SET)
        findViewById(R.id.manager_set).setOnClickListener(v -> startActivity(new Intent(this, GroupMemberActivity.class)
                .putExtra("sid", sid).putExtra("mode", GroupMemberActivity.MODE_MANAGERS)));
        refreshManagers();
        MIMClient.listener(new TeamManagerListener() {
            @Override
            public void add(String teamId, String from, String[] accounts) {
                if (TextUtils.equals(teamId, sid)) {
                    refreshManagers();
                }
            }

            @Override
            public void remove(String teamId, String from, String[] accounts) {
                if (TextUtils.equals(teamId, sid)) {
                    refreshManagers();
                }
            }
        }).lifecycle(getLifecycle()).register();
    }

    /** The owner and the managers (getManagers leaves the owner out), sorted as the member list is. */
    void refreshManagers() {
        GroupMemberSorter sorter = new GroupMemberSorter();
        sorter.getGroupMembers(this, sid, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(members -> {
                    List<GroupMemberSortModel> managers = new ArrayList<>();
                    for (GroupMemberSortModel model : members) {
                        if (model.getMember().isOwner() || model.getMember().isManager()) {
                            managers.add(model);
                        }
                    }
                    adapter.setMembers(managers);
                    adapter.notifyDataSetChanged();
                    Member me = sorter.getCurrentMember();
                    findViewById(R.id.manager_set).setVisibility(me != null && me.isOwner() ? View.VISIBLE : View.GONE);
                }, MLog::e);
    }
}
