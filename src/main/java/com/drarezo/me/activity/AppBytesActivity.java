/*
 * Shows how much data the app has used. onCreate binds the content TextView, reads the mobile and
 * Wi-Fi byte totals from TrafficStatsHelper, and formats each with FileUtils.byte2FitMemorySize.
 * It writes them as a two-line report under the toolbar title "流量统计". The other overrides only
 * wrap the superclass calls in NBS instrumentation.
 */
package com.drarezo.me.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.util.FileUtils;
import com.branoro.activity.McBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import core.common.traffic.stats.TrafficStatsHelper;

@NBSInstrumented
public class AppBytesActivity extends McBaseActivity {


    /**
     * Filled by ButterKnife.bind in onCreate, and it must be bound before the setText call there.
     */
    @BindView(com.exmidea.R.id.content)
    public TextView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind, which looks up content in this layout;
        // otherwise content stays null.
        setContentView(com.branoro.connect.R.layout.app_activity_bytes);
        ButterKnife.bind(this);
        // [0] mobile bytes, [1] wifi bytes
        long[] bytes = TrafficStatsHelper.getTrafficBytes(this);
        setToolbarTitle("流量统计");
        // The totals are read once at creation, so the screen does not refresh while it is open.
        // String.format here uses the default locale.
        content.setText(String.format("示例应用累计消耗流量:\n移动流量:%s\nWifi流量:%s\n", FileUtils.byte2FitMemorySize(bytes[0]), FileUtils.byte2FitMemorySize(bytes[1])));
        NBSAppInstrumentation.activityCreateEndIns();
    }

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
