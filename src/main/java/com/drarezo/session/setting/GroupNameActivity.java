package com.drarezo.session.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

import app.im.manager.GroupManagerAccessor;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Renames a group: shows the current name from the local team record and sends the new one
 * through the group manager (updateTeamInfo), as GroupManageActivity does for the join mode.
 * Opened from GroupInfoActivity with the group's sid in "sid".
 */
public class GroupNameActivity extends McBaseActivity {
    public static final String SID_EXTRA = "sid";

    public String sid;
    public EditText nameEdit;
    public Button saveButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_group_name);
        sid = getIntent().getStringExtra(SID_EXTRA);
        nameEdit = findViewById(R.id.group_name_edit);
        saveButton = findViewById(R.id.group_name_save);
        setToolbarTitle(R.string.p_session_group_name_title);
        Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(team -> {
                    nameEdit.setText(team.getName());
                    nameEdit.setSelection(nameEdit.getText().length());
                }, MLog::e);
        saveButton.setOnClickListener(v -> save());
    }

    /** An empty name is refused; otherwise the team is updated and the screen closes. */
    void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(getContext(), R.string.p_session_group_name_empty);
            return;
        }
        Observable.fromCallable(() -> {
            TeamInfo team = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
            team.setName(name);
            GroupManagerAccessor.getGroupManager().updateTeamInfo(team, MIMClient.getUsername());
            return team;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(team -> finish(), e -> {
                    MLog.e(e);
                    ToastUtils.showShort(getContext(), R.string.p_session_group_name_failed);
                });
    }
}
