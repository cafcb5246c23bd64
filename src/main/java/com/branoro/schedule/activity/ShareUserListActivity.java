package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.adapter.UserAdapter;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;
import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import schedule.service.ScheduleService;

/**
 * Calendar sharing: "type" 1 lists the people whose calendars the user may look at (a tap opens
 * theirs in ScheduleActivity), "type" 0 the people the user shares with (a swipe offers delete).
 */
public class ShareUserListActivity extends BaseActivity {
    public int type;
    public UserAdapter adapter;
    public View emptyView;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_list);
        type = getIntent().getIntExtra("type", 0);
        setToolbarTitle(type == 1 ? R.string.look_other : R.string.share_me);
        emptyView = findViewById(R.id.empty_tv);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter(this, type == 0 ? 1 : 0);
        list.setAdapter(adapter);
        if (type == 0) {
            new ItemTouchHelperExtension(new UserAdapter.SwipeCallback()).attachToRecyclerView(list);
            adapter.setOnDeleteListener((position, user) -> disposables.add(ScheduleService.getInstance().getRestClient()
                    .deleteShareUser(CommonApplication.getApp().getLastUid(), user.getUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.getCode() == 0) {
                            adapter.removeItem(position);
                        } else {
                            Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }, MLog::e)));
        } else {
            adapter.setOnItemClickListener(user -> {
                Intent intent = new Intent(this, ScheduleActivity.class);
                intent.putExtra("uid", user.getUserId());
                intent.putExtra("userName", user.getCn());
                startActivity(intent);
            });
        }
        disposables.add(ScheduleService.getInstance().getRestClient()
                .getShareUsers(CommonApplication.getApp().getLastUid(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    boolean empty = result.getData() == null || result.getData().isEmpty();
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    adapter.setUsers(result.getData());
                }, MLog::e));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
