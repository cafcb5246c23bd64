/*
 * Shows the stored group messages for the last signed-in user in a list that can be pulled in both
 * directions. onCreate binds the views and then runs afterViews, which opens an
 * AssistantRepository, attaches the adapter and loads. Both pull directions and onEvent call
 * getGroupMessageList. That method reads all messages on an IO thread and, on the main thread,
 * either replaces the list and ends the refresh or toasts that there is no more data.
 */
package com.branoro.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;
import com.branoro.assistant.R2;
import com.branoro.assistant.adapter.GroupMessageListAdapter;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.assistant.rest.result.GroupMessageListResult;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.assistant.db.AssistantRepository;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@NBSInstrumented
public class GroupMessageHistoryActivity extends BaseActivity {
    public static final int REQUEST_CODE = 0;
    @BindString(R2.string.group_send_assistant)
    public String groupSendAssistant;
    @BindString(R2.string.create_group_send)
    public String createGroupSend;
    @BindString(R2.string.group_assistant_no_more_data)
    public String group_assistant_no_more_data;
    @BindView(R2.id.pull_to_refresh)
    public PullToRefreshListView pull_to_refresh;

    /**
     * Opened in afterViews with the last user id; queries against it run on the IO scheduler.
     */
    public AssistantRepository assistantDao;
    public GroupMessageListAdapter adapter;
    public GroupMessageListResult currentResult;
    public UserInfo userInfo;

    public int currentPage = 1;
    public int pageSize = 10;


    /**
     * Replaces the adapter data with the whole list whatever loadMore says, then stops the refresh
     * indicator so the next pull can start.
     */
    public void refreshGroupMessageList(List<AssistantMessage> messages, boolean loadMore) {
        adapter.setData(messages);
        adapter.notifyDataSetChanged();
        pull_to_refresh.onRefreshComplete();
    }


    /**
     * Must run after ButterKnife.bind, because pull_to_refresh is null until then.
     */
    public void afterViews() {
        assistantDao = new AssistantRepository(this, CommonApplication.getApp().getLastUid());
        adapter = new GroupMessageListAdapter(this);
        pull_to_refresh.setAdapter(adapter);
        // Mode BOTH enables both pull down and pull up; both run the same full reload and differ
        // only in the flag they pass.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh.setPullToRefreshOverScrollEnabled(false);
        pull_to_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                getGroupMessageList(false);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                getGroupMessageList(true);
            }
        });

        getGroupMessageList(false);
    }

    /**
     * A null event is ignored; any other event reloads the full list.
     */
    public void onEvent(GroupAssistantEvent event) {
        if (event != null) {
            getGroupMessageList(false);
        }
    }


    /**
     * The query runs on the IO scheduler and results arrive on the main thread, where the views
     * are changed. If queryMessages returns null, the RxJava 2 emitter turns onNext(null) into an
     * error, which is only logged.
     */
    public void getGroupMessageList(final boolean loadMore) {
        Flowable.create(new FlowableOnSubscribe<List<AssistantMessage>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AssistantMessage>> emitter) throws Exception {
                List<AssistantMessage> messages = assistantDao.queryMessages();
                emitter.onNext(messages);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AssistantMessage>>() {
                    @Override
                    public void accept(List<AssistantMessage> messages) throws Exception {
                        // An empty list goes to showNoMoreData, which also calls
                        // onRefreshComplete, so the indicator stops after either outcome.
                        if (messages != null && messages.size() > 0) {
                            refreshGroupMessageList(messages, loadMore);
                        } else {
                            showNoMoreData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MLog", throwable.toString());
                    }
                });
    }

    public void showNoMoreData() {
        pull_to_refresh.onRefreshComplete();
        // Uses the application field inherited from BaseActivity as the toast context rather than
        // the activity itself.
        Toast.makeText(
                application,
                group_assistant_no_more_data, Toast.LENGTH_SHORT)
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results under REQUEST_CODE that are successful and carry an intent.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    data.getStringExtra("data");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_history);
        // Binding must precede afterViews, which dereferences pull_to_refresh.
        ButterKnife.bind(this);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This and the lifecycle overrides below report the event to the NBS instrumentation and then
     * defer to the superclass unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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
