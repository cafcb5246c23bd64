/*
 * Shows the group messages stored for the last signed-in user and lets the user start a new group
 * send. onCreate binds the views with ButterKnife and then runs afterViews. afterViews opens an
 * AssistantRepository, attaches the list adapter and calls getGroupMessageList. That method reads
 * all messages on an IO thread and, on the main thread, either fills the list or shows the
 * empty-state container. The create button opens a contact chooser, whose result is forwarded to
 * GroupMessageSendActivity, and a GroupAssistantEvent inserts a message into the same repository
 * and triggers a reload.
 */
package com.branoro.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarezo.base.BaseActivity;
import com.branoro.assistant.R;
import com.branoro.assistant.R2;
import com.branoro.assistant.adapter.GroupMessageListAdapter;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.assistant.rest.result.GroupMessageListResult;
import com.branoro.commonui.CommonApplication;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class GroupMessageAssistantActivity extends BaseActivity {

    /**
     * Key under which the chooser's result intent carries the selected user ids as a JSON string;
     * onActivityResult reads it and forwards it unparsed as the "uids" extra.
     */
    public static final String EXTRA_UIDS_JSON = "uids_identifier_json";

    /**
     * Request code for the chooser launch; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_CODE = 0;
    @BindView(R2.id.create_group_message)
    public View create_group_message;
    @BindView(R2.id.pull_to_refresh)
    public PullToRefreshListView pull_to_refresh;
    /**
     * Empty-state view, shown in place of the list whenever the repository returns an empty list.
     */
    @BindView(R2.id.layout_assistant_container)
    public View layout_assistant_container;

    @BindString(R2.string.group_send_assistant)
    public String group_send_assistant;
    @BindString(R2.string.group_assistant_no_more_data)
    public String group_assistant_no_more_data;



    public UserInfo userInfo;
    /**
     * Opened in afterViews with the last user id and closed in onDestroy; it is used both by
     * IO-thread queries and by the background event handler.
     */
    public AssistantRepository assistantDao;
    public GroupMessageListAdapter adapter;
    public GroupMessageListResult currentResult;
    public boolean isFromHistory;
    public int currentPage = 1;
    public int pageSize=10;

    /**
     * Must run after ButterKnife.bind, because it calls methods on pull_to_refresh, which is null
     * until binding.
     */
    public void afterViews() {
        assistantDao=new AssistantRepository(this, CommonApplication.getApp().getLastUid());
        adapter = new GroupMessageListAdapter(this);
        pull_to_refresh.setAdapter(adapter);
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull gestures are switched off here even though both directions are registered, so the
        // list is reloaded by the initial call below and by onEvent.
        pull_to_refresh.setPullToRefreshEnabled(false);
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

        // Initial load; its result either replaces the adapter data or swaps in the empty-state
        // container.
        getGroupMessageList(false);
    }

    @OnClick(R2.id.create_group_message)
    public void clickCreateGroupMessage() {
        // Pick contacts through the app's chooser activity
        Intent intent = new Intent(getApplication().getPackageName()
                + ".ChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", false);
        // The selection comes back through onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }



    @Override
    public int getActionBarTitle() {
        return R.string.group_send_assistant;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with a non-null intent continues; a cancelled chooser or a
        // missing intent does nothing, and a missing extra forwards null as "uids".
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String test = data.getStringExtra(EXTRA_UIDS_JSON);
                    Intent intent = new Intent(GroupMessageAssistantActivity.this,
                            GroupMessageSendActivity.class);
                    intent.putExtra("uids", test);
                    intent.putExtra("isFromHistory",false);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Each call re-reads every stored message; loadMore is only passed through. The query runs on
     * the IO scheduler and the result is delivered on the main thread so views can be changed,
     * while errors are only logged and the views stay as they were.
     */
    public void getGroupMessageList(final boolean loadMore) {
        Flowable.create(new FlowableOnSubscribe<List<AssistantMessage>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AssistantMessage>> emitter) throws Exception {
                // If queryMessages returns null, the RxJava 2 emitter turns onNext(null) into an
                // error, so that case reaches the error consumer rather than the empty-state
                // branch.
                List<AssistantMessage>messages=assistantDao.queryMessages();
                emitter.onNext(messages);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AssistantMessage>>() {
                    @Override
                    public void accept(List<AssistantMessage> messages) throws Exception {
                        // A non-empty list hides the empty-state container and shows the list, and
                        // an empty list does the reverse.
                        if (messages != null && messages.size()> 0) {
                            layout_assistant_container.setVisibility(View.GONE);
                            pull_to_refresh.setVisibility(View.VISIBLE);
                            refreshGroupMessageList(messages,loadMore);
                        } else {
                            layout_assistant_container.setVisibility(View.VISIBLE);
                            pull_to_refresh.setVisibility(View.GONE);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MLog",throwable.toString());
                    }
                });
    }


    /**
     * Replaces the adapter contents with the full list and redraws it.
     */
    public void refreshGroupMessageList(List<AssistantMessage>messages,boolean loadMore) {
        adapter.setData(messages);
        adapter.notifyDataSetChanged();
    }
    /**
     * Ends any running refresh animation, then toasts the no-more-data string.
     */
    public void showNoMoreData() {
        pull_to_refresh.onRefreshComplete();
        Toast.makeText(getApplicationContext(),
                group_assistant_no_more_data, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * In BACKGROUND mode EventBus delivers this off the main thread, so the insert does not block
     * the UI; getGroupMessageList moves its own view updates back to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(GroupAssistantEvent event){
            long test=assistantDao.insertMessage(event.getCreateTime(), event.getContent(),event.getUids(), event.getNames());
            // Only a result above -1 triggers a reload; otherwise nothing else happens.
            if(test>-1){
                Log.d("assistant","插入成功:"+test);

                getGroupMessageList(false);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_assistant);
        // Binding must precede afterViews, which uses the bound views.
        ButterKnife.bind(this);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Releases the repository opened in afterViews before the superclass tears down.
        assistantDao.close();
        super.onDestroy();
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
