/*
 * Relays a tab index to MainActivity. It reads the int from EXTRA_TAB_POSITION and starts
 * MainActivity with the same extra, both when created and when an existing instance receives a new
 * intent. The other lifecycle and input callbacks only wrap the base implementation with NBS
 * instrumentation calls.
 */
package com.drarezo.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.branoro.ConnectApplication;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 底部tab跳转页面
 */

@NBSInstrumented
public class MainBridgeActivity extends BaseActivity<ConnectApplication> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Begin and end markers wrap the whole method, so the time spent forwarding is counted in
        // the create measurement.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, and the value is always put back on the forwarded intent, so
        // MainActivity's onNewIntent always finds the tab extra; for example, a launch with no
        // position selects tab 0.
        int position = getIntent().getIntExtra(MainActivity.EXTRA_TAB_POSITION,0);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_POSITION,position);
        startActivity(intent);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the incoming intent rather than getIntent(), which still holds the extras of the
        // first launch.
        int position = intent.getIntExtra(MainActivity.EXTRA_TAB_POSITION,0);
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.putExtra(MainActivity.EXTRA_TAB_POSITION,position);
        startActivity(mainIntent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
