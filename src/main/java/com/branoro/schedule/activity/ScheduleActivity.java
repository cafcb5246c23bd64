/*
 * Hosts a calendar for one user's schedule and keeps the toolbar title in step with events.
 * afterViews reads uid and userName from the launching intent and adds a NewCalendarFragment for
 * that uid. onCreateOptionsMenu adds the add menu only when uid is empty. Two EventBus subscribers
 * retitle the toolbar, one from a yyyy-MM-dd date message and one from a plain tip string.
 * Selecting the add or list action inflates a bubble popup; each item in it dismisses the popup
 * and starts another screen.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.drarezo.base.BaseActivity;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.fragment.NewCalendarFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import helper.core.ui.fragment.FragmentUtils;
import helper.menu.popup.PopupHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ScheduleActivity extends BaseActivity {


    @BindView(R2.id.container_calendar)
    public View container_calendar;
    @BindView(R2.id.container_list)
    public View container_list;

    @BindView(R2.id.item_title)
    public TextView item_title;

    @BindView(R2.id.checkbox)
    public CheckBox checkBox;


    /**
     * Both are read from the launching intent in afterViews and stay null when the extras are
     * absent.
     */
    public String userName;
    public String uid;

    /**
     * uid is passed to the fragment, and the fragment is added into container_calender, which must
     * exist in activity_schedule.
     */
    public void afterViews() {
        uid = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("userName");
        NewCalendarFragment newCalendarFragment = NewCalendarFragment.newInstance(uid);
        FragmentUtils.addFragment(getSupportFragmentManager(), newCalendarFragment, R.id.container_calender);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);
        ButterKnife.bind(this);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // TextUtils.isEmpty treats null and "" alike, so a missing uid extra also shows the add
        // menu. A non-empty uid leaves only the superclass's items.
        if (TextUtils.isEmpty(uid)) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, where toolbar changes belong, for each MessageEvent
     * delivered to this object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.MessageEvent event) {
        try {
            // The message is parsed as yyyy-MM-dd and reformatted as the year plus an unpadded
            // month, so a month of "03" appears as 3.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(event.getMessage());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
            String dateResult = sdf.format(date);
            // With a userName, the title is the name, a space and the date. Without one, it is the
            // date alone.
            if (!TextUtils.isEmpty(userName)) {
                setToolbarTitle(TextUtils.concat(userName, " ", dateResult).toString());
            } else {
                setToolbarTitle(dateResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the title with the tip text as-is, overriding any date title set earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.TipEvent tipEvent) {
        setToolbarTitle(tipEvent.getTip());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        // Every return path, including the fall-through below, calls the instrumentation exit
        // first.
        if (item.getItemId() == R.id.action_add) {
            BubbleLayout menuView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_add_menu, null);
            // The popup is declared final so the item listeners can dismiss it before launching
            // their screen.
            final PopupWindow popupWindow = PopupHelper.createPopup(this, menuView);
            menuView.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    startActivity(new Intent(getContext(), ScheduleAddActivity.class));
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menuView.findViewById(R.id.add_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    startActivity(new Intent(getContext(), MeetingAddActivity.class));
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The popup is anchored to the action_add item view, found in the decor view, and
            // drops below it.
            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(R.id.action_add));
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        } else if (item.getItemId() == R.id.action_list) {
            BubbleLayout menuView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_list_menu, null);
            final PopupWindow popupWindow = PopupHelper.createPopup(this, menuView);
            menuView.findViewById(R.id.look_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ShareUserListActivity.class);
                    // The look_other and share_me items open the same screen and differ only in
                    // the type extra, 1 here and 0 below.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menuView.findViewById(R.id.share_me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ShareUserListActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menuView.findViewById(R.id.create_me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleListActivity.class);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // getLocationInWindow fills location with the anchor's x and y. The popup's x is half
            // the display width plus 30 px, and its y is the anchor's bottom edge. For example, on
            // a 1080 px wide display with the anchor at y 60 and 112 px tall, the popup's top-left
            // lands at 570, 172.
            int[] location = new int[2];
            View v = getWindow().getDecorView().findViewById(R.id.action_list);
            v.getLocationInWindow(location);
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth() / 2 + 30, v.getHeight() + location[1]);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        // Any other item goes to the superclass, and its result is returned.
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrumentation before normal dispatch.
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
        // Restart, resume and start wrap their super calls in begin and end instrumentation calls.
        // Stop reports before its super call.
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
