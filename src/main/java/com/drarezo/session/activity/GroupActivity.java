/*
 * Hosts a GroupFragment and opens a group chat when MIMClient reports a newly created team, but
 * only while the activity is not stopped. A TeamListener is registered with the activity's
 * Lifecycle in afterViews. The isStop flag, cleared in onResume and set in onStop, gates that
 * callback. The "more" menu item is visible only when the isShowMore extra is true and
 * UserAppAccess.hasGroupAccess() is true. It launches ChooseActivity as a searchable multi-select
 * picker with action 4 and mode 2. The remaining overrides wrap the superclass lifecycle and input
 * calls with instrumentation hooks.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.fragment.GroupFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GroupActivity extends McBaseActivity {

    public static final int RQC_CREATE_GROUP = 1010;
    public int quantity;
    /**
     * Also the value used when the launching intent has no isShowMore extra.
     */
    public boolean isShowMore = true;
    /**
     * True between onStop and the next onResume, and read by the team-created callback.
     */
    public boolean isStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        ButterKnife.bind(this);
        // Defaults to 0 when the extra is absent.
        quantity = getIntent().getIntExtra("quantity",0);
        isShowMore = getIntent().getBooleanExtra("isShowMore",true);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterViews() {
        disableToolbarElevation();
        GroupFragment groupFragment = GroupFragment.newInstance();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), groupFragment, R.id.group_layout);

        // The listener is handed over together with the activity's Lifecycle, and the isStop check
        // below keeps it from starting a chat while the activity is stopped.
        MIMClient.registerListener(getLifecycle(), new TeamListener() {
            @Override
            public void created(TeamInfo teamInfo) {
                //已经退出页面了
                if(isStop)return;

                // A null team is ignored; otherwise the team id serves as both sid and uid, and
                // type 1 is passed to the chat screen.
                if (teamInfo != null) {
                    V5ChatActivity.intent(GroupActivity.this)
                            .sid(teamInfo.getTeam_id())
                            .name(teamInfo.getName())
                            .uid(teamInfo.getTeam_id())
                            .type(1).start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_and_discussion, menu);
        MenuItem moreItem = menu.findItem(com.branoro.wrap.R.id.action_more);
        // Both conditions must hold; for example, with group access but isShowMore false, the item
        // stays hidden.
        moreItem.setVisible(isShowMore && UserAppAccess.hasGroupAccess());
        return true;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.group_title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        // Starts the picker without requesting a result, so any follow-up arrives through the
        // TeamListener callback rather than onActivityResult.
        if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
            ChooseActivity.intent(getActivity())
                    .action(4)
                    .mode(2)
                    .multiple(true)
                    .searchable(true)
                    .start();
        } else {
            // Other items, such as the navigation button, fall through to the superclass; both
            // paths end the instrumentation before returning.
            boolean handled = super.onOptionsItemSelected(item);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return handled;
        }
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return true;
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // Cleared after super.onResume, so team-created callbacks start chats again.
        isStop = false;
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
        // Set after super.onStop, so callbacks arriving while the activity is stopped are ignored.
        isStop = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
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
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
