/*
 * Shows the app store screen, a view pager filled by AppPagerAdapter and linked to a tab layout
 * whose parent container is then hidden. start builds the launch intent from the given context.
 * onCreate must bind views before afterViews, which reads the bound pager and tab fields. Each
 * lifecycle override wraps the super call in NBS begin and end calls, and onResume also registers
 * the activity with the network change dialog helper.
 */
package com.drarezo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.drarezo.app.adapter.AppPagerAdapter;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AppStoreActivity extends McBaseActivity {
    @BindView(com.branoro.wrap.R.id.tab_layout)
    public TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    public ViewPager mViewPager;
    public AppPagerAdapter mPagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.appstore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);
        // Must run after setContentView and before afterViews; otherwise mViewPager and mTabLayout
        // are still null when afterViews uses them.
        ButterKnife.bind(this);
        afterViews();
        disableToolbarElevation();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterViews() {
        mPagerAdapter = new AppPagerAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Linking makes one tab per adapter page and keeps the selected tab and the current page
        // in step.
        mTabLayout.setupWithViewPager(mViewPager);
        ((View) mTabLayout.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // Called on every resume, so the shared helper refers to whichever of its screens was
        // resumed last.
        ConnectionChangeReceiver.NetChangeDialogHelper.getInstance().setActivity(this);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Reports the touch to gesture instrumentation first; the result is the platform's own
        // dispatch result.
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
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop(){
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
