/*
 * Lets the user pick a repeat period, returns it as the "repeat" int extra of a RESULT_OK result,
 * then closes. onCreate sets the layout, binds the five TextViews, attaches click listeners to
 * tv_time, tv_day, tv_week and tv_month, and calls afterViews to set the toolbar title. Each click
 * method builds its own result intent and finishes. The returned codes are 0 for tv_time, 1 for
 * tv_day, 2 for tv_week and 3 for tv_month. Lifecycle and input overrides bracket their super
 * calls with NBS instrumentation calls.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RepeatCycleActivity extends BaseActivity {

    @BindView(R2.id.tv_time)
    public TextView tv_time;

    @BindView(R2.id.tv_day)
    public TextView tv_day;

    @BindView(R2.id.tv_week)
    public TextView tv_week;

    @BindView(R2.id.tv_month)
    public TextView tv_month;

    @BindView(R2.id.tv_custom)
    public TextView tv_custom;

    public CommonApplication application;

    /**
     * Only sets the toolbar title. Unlike RemindActivity, this screen reads no incoming value, so
     * no option is preselected.
     */
    public void afterViews() {
        application = (CommonApplication) getApplication();
        setToolbarTitle("重复周期");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_cycle);
        // Binding must follow setContentView, since the bound TextViews come from this layout.
        ButterKnife.bind(this);
        // A null field is skipped, which leaves that option without a listener instead of
        // throwing.
        if (tv_time != null) {
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instrumentation enter and exit calls bracket the action, the same way in
                    // all four listeners.
                    NBSActionInstrumentation.onClickEventEnter(v);
                    clickTime();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        if (tv_day != null) {
            tv_day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    clickDay();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        if (tv_week != null) {
            tv_week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    clickWeek();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv_month != null) {
            tv_month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    clickMonth();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns 0 for tv_time. The caller decides what each code means, so the numbers must stay in
     * step with it.
     */
    public void clickTime() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 0);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 1, 2 and 3 follow for day, week and month. In each method, setResult must come before finish
     * for the caller to receive the intent.
     */
    public void clickDay() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void clickWeek() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 2);
        setResult(RESULT_OK, intent);
        finish();
    }


    public void clickMonth() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 3);
        setResult(RESULT_OK, intent);
        finish();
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
