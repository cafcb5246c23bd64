/*
 * Hosts the app's home screen. onCreate inflates the layout, installs a HomeFragment, registers a
 * connectivity receiver and sets up session, account and IM services. onNewIntent then reacts to
 * extras on later launches by switching tabs, showing a kicked-status dialog or going to login.
 * EventBus handlers on the main thread turn theme, language, logout, update and IM-failure events
 * into restarts, update checks or the logout flow. The receiver registered in onCreate is released
 * in onDestroy, and NBS instrumentation calls bracket the lifecycle and input callbacks.
 */
package com.drarezo.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.drarezo.aop.AOPPoint;
import com.drarezo.app.MamModuleObserver;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.ccs.fragment.StartupDialogManager;
import com.drarezo.contacts.call.IncomingCallFragment;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.MainHelper;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.commonui.util.DeviceUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.type.MainFromType;
import com.branoro.utils.FragmentUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.config.StartupDialogState;
import app.display.ActivityTracker;
import app.display.CardProvider;
import app.display.StatusBarHelper;
import shortcut.AccountHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class MainActivity extends McBaseActivity {
    /**
     * Extra keys read in onNewIntent: EXTRA_TAB_POSITION carries an int tab index, EXTRA_KICKED a
     * serializable StatusCode, and EXTRA_LOGOUT acts on its presence alone, whatever its value.
     */
    public static final String EXTRA_TAB_POSITION = "tabPosition";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_KICKED = "kicked";
    public static final String EXTRA_LOGOUT = "logout";


    /**
     * Static, so a single flag is shared by every MainActivity instance and can be read without a
     * reference to one.
     */
    public static boolean isTouchable = true;


    /**
     * Assigned in onCreate, which runs before any onNewIntent that calls setCurrentTab on it.
     */
    public HomeFragment homeFragment;
    /**
     * 监听全局网络状态
     */
    public ConnectionChangeReceiver mConnectionChangeReceiver;

    /**
     * Registers callbacks rather than fixed values, so the device ID, user ID and employee ID are
     * read at the moment the SDK asks and reflect whoever is logged in then; any of them may be
     * null.
     */
    private void configIM() {
        MopSdk.getInstance().setup(new MopFetcher() {
            @Nullable
            @Override
            public String fetchDeviceId(@NonNull Context context) {
                return DeviceUtils.getAndroidID(context);
            }

            @Nullable
            @Override
            public String fetchUserAccount() {
                return MucSdk.uid();
            }

            @Nullable
            @Override
            public String fetchEmpId() {
                return MucSdk.empId();
            }

        });
        V5SessionBean.getInstance().setContext(getContext());
    }


    /**
     * Fluent builder for launch intents; each setter returns the builder so calls chain, e.g.
     * MainActivity.intent(ctx).setFromType(type).start().
     */
    public static class IntentBuilder {
        public Context context;
        public Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, MainActivity.class);
        }

        /**
         * Replaces any flags already on the intent rather than adding to them; a caller whose
         * context is not an Activity must include FLAG_ACTIVITY_NEW_TASK for start to work.
         */
        public IntentBuilder setFlags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public IntentBuilder setFromType(MainFromType mainFromType) {
            intent.putExtra(EXTRA_FROM, mainFromType);
            return this;
        }

        public Intent build() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }



    /**
     * The two-argument call inside resolves by overload to the inherited Context.registerReceiver,
     * not to this method. From then on the receiver gets CONNECTIVITY_ACTION broadcasts until
     * onDestroy unregisters it.
     */
    private void registerReceiver() {

        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionChangeReceiver, intentFilter);
    }

    /**
     * The null check covers an activity destroyed before the receiver was created; the shared
     * dialog helper is released before the receiver is unregistered.
     */
    private void unregisterReceiver() {
        if (mConnectionChangeReceiver != null) {
            ConnectionChangeReceiver.NetChangeDialogHelper.getInstance().release();
            unregisterReceiver(mConnectionChangeReceiver);
        }
    }

    @Override
    public boolean disableConvertActivityFromTranslucent() {
        return true;
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @McAspect
    public void initPrivacy() {

    }

    @McAspect
    public void initFlavorsBean() {

    }

    @McAspect
    public void initSplashAdvertisement(CardProvider provider) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up views in it, and before
        // the fragment is placed into the R.id.main container.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        registerReceiver();
        homeFragment = HomeFragment.newInstance();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), homeFragment, R.id.main);
        AOPPoint.showInMain(this);
        MucSdk.regAuthCallback(DeviceBindFragment.attach(getActivity()), getLifecycle());

        // Applies the launching intent's extras; onNewIntent repeats this for every later intent
        // delivered to the same instance.
        AccountHelper.getInstance(this).handleMainFrom(this, this.getIntent());

        getLifecycle().addObserver(new MamModuleObserver());

        Favorites.getInstance(this);

        MainHelper.Companion.getInstance(this);
        initPrivacy();
        initFlavorsBean();
        initSplashAdvertisement(this);
        configIM();
        IncomingCallFragment.attach(this);
        // The pending flag is cleared before the dialog is attached, so one pending request leads
        // to one attach even if onCreate runs again.
        if(StartupDialogState.isPending()){
            StartupDialogState.setPending(false);
           StartupDialogManager.attach(this);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshThemeEventMc event) {
        // Theme changes and language changes go through the same restartMainActivity call.
        MainHelper.Companion.restartMainActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEventMc event) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 没有回退栈时将应用切到后台，而不是关闭首页
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregistering pairs with the registration in onCreate.
        unregisterReceiver();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AccountHelper.getInstance(this).handleMainFrom(this, intent);
        // Extras are checked in a fixed order and only the first match acts: an intent with both
        // EXTRA_TAB_POSITION and EXTRA_LOGOUT only switches tabs, and a tab extra without an int
        // value selects tab 0.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_TAB_POSITION)) {
                homeFragment.setCurrentTab(intent.getIntExtra(EXTRA_TAB_POSITION, 0));
            } else if (intent.hasExtra(EXTRA_KICKED)) {
                StatusCode code = (StatusCode) intent.getSerializableExtra(EXTRA_KICKED);
                MainHelper.Companion.showStatusDialog(this, code);
            } else if (intent.hasExtra(EXTRA_LOGOUT)) {
                // The EXTRA_LOGOUT intent built by the LogoutEvent handler ends here:
                // LoginActivity is started, then this activity finishes.
                gotoLogin();
                finish();
            }
        }

    }


    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
        // The IM token is refreshed each time the activity stops, but only when the build flag is
        // on.
        boolean fIdm = BuildConfigHelper.fIdmToken();
        if (fIdm) {
            MucSdk.getInstance().updateIdmToken();
        }

    }

    private void gotoLogin() {
        LoginActivity.intent(this).start();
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
    @McAspect
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // Points the shared network-change dialog helper at this activity each time it comes to
        // the foreground.
        ConnectionChangeReceiver.NetChangeDialogHelper.getInstance().setActivity(this);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {

        hideTipsDialog();
        updateExtraTokenTime();
        // If the login screen is already on top, only this activity closes; otherwise an
        // EXTRA_LOGOUT intent is sent to MainActivity, and if an existing instance receives it
        // through onNewIntent, that instance opens login and finishes.
        Activity topActivity = ActivityTracker.getTopActivity();
        if (topActivity instanceof LoginActivity) {
            finish();
        } else {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_LOGOUT, true);
            startActivity(intent);
        }

    }

    @McAspect
    private void updateExtraTokenTime() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        hideTipsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        MainHelper.Companion.restartMainActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent event) {
        // App-update requests and the end of sync loading both run the same forced update check.
        MainHelper.Companion.getInstance(this).checkUpdate(this, null, true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final HideSyncLoadingEvent event) {
        MainHelper.Companion.getInstance(this).checkUpdate(this, null, true);
    }


    /**
     * Sticky, so the most recent MucFailedEvent is delivered even if it was posted before this
     * subscriber registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MucFailedEvent event) {
        MainHelper.Companion.handleMucFailed(this, event);
    }

    @Override
    public void initStatusBar() {
        // Transparency is applied before the layout adjustment.
        StatusBarHelper.applyTransparent(this);
        StatusBarHelper.applyLayout(this);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
