/*
 * Lets the user pick one reminder lead time and returns it to the calling screen as the "remind"
 * int extra of a RESULT_OK result. onCreate binds the views, reads the current choice from the
 * "fdid" extra into remind, wires seven tappable views to seven click methods, then calls
 * afterViews to tick the checkbox that matches that value. Each click method builds its own result
 * intent and finishes, so the checkboxes only display the incoming value and are never read back.
 * The codes are -1, 10, 20, 30, 60, 120 and 1440, and afterViews and the click methods use the
 * same set. Lifecycle and input overrides bracket their super calls with NBS instrumentation
 * calls.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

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
public class RemindActivity extends BaseActivity {

    /**
     * checkBox stands for the -1 choice, and checkBox1 through checkBox6 stand for 10, 20, 30, 60,
     * 120 and 1440 in that order, as afterViews maps them.
     */
    @BindView(R2.id.checkbox)
    public CheckBox checkBox;

    @BindView(R2.id.checkbox1)
    public CheckBox checkBox1;

    @BindView(R2.id.checkbox2)
    public CheckBox checkBox2;

    @BindView(R2.id.checkbox3)
    public CheckBox checkBox3;

    @BindView(R2.id.checkbox4)
    public CheckBox checkBox4;

    @BindView(R2.id.checkbox5)
    public CheckBox checkBox5;

    @BindView(R2.id.checkbox6)
    public CheckBox checkBox6;

    public CommonApplication application;

    /**
     * Holds the incoming choice from the "fdid" extra. It is 0 when the extra is absent, and 0
     * matches no checkbox, so no box is ticked.
     */
    public int remind;

    /**
     * Must run after ButterKnife.bind, because it dereferences the bound checkboxes. It compares
     * remind against each code in turn and ticks at most one box. For example, remind 60 ticks
     * checkBox4, while an unlisted value such as 45 leaves every box unchecked.
     */
    public void afterViews() {
        application = (CommonApplication) getApplication();
        setToolbarTitle("添加提醒");
        if (remind == -1) {
            checkBox.setChecked(true);
        } else if (remind == 10) {
            checkBox1.setChecked(true);
        } else if (remind == 20) {
            checkBox2.setChecked(true);
        } else if (remind == 30) {
            checkBox3.setChecked(true);
        } else if (remind == 60) {
            checkBox4.setChecked(true);
        } else if (remind == 120) {
            checkBox5.setChecked(true);
        } else if (remind == 1440) {
            checkBox6.setChecked(true);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, since both the binding and the findViewById
        // lookups below search this content.
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
        // Read here so that the value is in place when afterViews runs at the end of onCreate.
        remind = getIntent().getIntExtra("fdid", 0);
        // These seven views are looked up directly rather than bound. A view missing from the
        // layout yields null and then simply gets no listener.
        View no = findViewById(R.id.tv_no);
        View tv10 = findViewById(R.id.tv_10);
        View tv20 = findViewById(R.id.tv_20);
        View tv30 = findViewById(R.id.tv_30);
        View tv1h = findViewById(R.id.tv_1h);
        View tv2h = findViewById(R.id.tv_2h);
        View tv1d = findViewById(R.id.tv_1d);

        if (no != null) {
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener brackets its action with the instrumentation enter and exit
                    // calls, so the click is recorded around the result and finish.
                    NBSActionInstrumentation.onClickEventEnter(v);
                    clickTime();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv10 != null) {
            tv10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    click10();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv20 != null) {
            tv20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    click20();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv30 != null) {
            tv30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    click30();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv1h != null) {
            tv1h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    click1h();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv2h != null) {
            tv2h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    click2h();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (tv1d != null) {
            tv1d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    click1d();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Called last, after remind has been read and the checkboxes bound.
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns -1, the code that afterViews maps to checkBox. setResult comes before finish so the
     * caller receives this intent.
     */
    public void clickTime() {
        Intent intent = new Intent();
        intent.putExtra("remind", -1);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Follows the same result-and-finish pattern with 10. click20 and click30 below return 20 and
     * 30.
     */
    public void click10() {
        Intent intent = new Intent();
        intent.putExtra("remind", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void click20() {
        Intent intent = new Intent();
        intent.putExtra("remind", 20);
        setResult(RESULT_OK, intent);
        finish();
    }


    public void click30() {
        Intent intent = new Intent();
        intent.putExtra("remind", 30);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Returns 60. click2h returns 120 and click1d returns 1440, which is 24 × 60, in step with 60
     * for one hour.
     */
    public void click1h() {
        Intent intent = new Intent();
        intent.putExtra("remind", 60);
        setResult(RESULT_OK, intent);
        finish();
    }


    public void click2h() {
        Intent intent = new Intent();
        intent.putExtra("remind", 120);
        setResult(RESULT_OK, intent);
        finish();
    }


    public void click1d() {
        Intent intent = new Intent();
        intent.putExtra("remind", 1440);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each touch is reported to the gesture instrumentation before normal dispatch, and the super
     * result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is reported first. Whether the key is consumed is still decided by the
        // superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // onRestart, onResume and onStart each wrap their super call in begin and end
        // instrumentation calls. onStop reports before calling super.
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
