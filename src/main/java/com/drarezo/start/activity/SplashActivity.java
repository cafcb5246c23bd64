package com.drarezo.start.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.drarezo.start.fragment.SplashFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The launcher: a bare screen that hosts SplashFragment, which asks for the privacy consent,
 * shows the ad and routes to the guide page, the login screen or the main screen. Notification
 * taps reach it through the action "&lt;package&gt;.SplashActivity".
 */
public class SplashActivity extends McBaseActivity {

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_container, SplashFragment.newInstance())
                    .commit();
        }
    }
}
