package com.branoro.activity;

import com.drarezo.base.BaseActivity;
import com.branoro.ConnectApplication;
import com.branoro.events.ShowLoadingDialogEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's own screens: a BaseActivity whose application is the ConnectApplication, so
 * getAppContext() reaches the user and login accessors.
 */
public abstract class McBaseActivity extends BaseActivity<ConnectApplication> {

    /**
     * Registered through BaseActivity's EventBus subscription (see the subscriber index).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent event) {
        showLoading();
    }
}
