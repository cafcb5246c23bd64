package com.drarezo.session.setting;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.log.MLog;
import com.drarezo.session.adapter.GroupManagerAdapter;

import app.chat.ui.GroupMemberSorter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The group's owner and managers, fetched from the server and sorted as the member list is.
 * Opened from GroupManageActivity with the group's sid in "sid".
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
        new GroupMemberSorter().getManagers(this, sid, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(managers -> adapter.setMembers(managers), MLog::e);
    }
}
