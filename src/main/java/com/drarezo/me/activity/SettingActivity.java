package com.drarezo.me.activity;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.start.activity.LockActivity;

import shortcut.AccountHelper;

/**
 * The settings of the me tab: the pattern lock, about (version and update check), changing the
 * password and logging out.
 */
public class SettingActivity extends McBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_setting);
        setToolbarTitle(R.string.login_setting_title);
        afterViews();
    }

    /** Installs the click handlers once the views exist (the aspects add theirs after it). */
    public void afterViews() {
        findViewById(R.id.setting_lock).setOnClickListener(v ->
                LockActivity.intent(this).setMode(LockActivity.SETTING).start());
        findViewById(R.id.setting_about).setOnClickListener(v ->
                startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.setting_logout).setOnClickListener(v -> {
            showLoading();
            AccountHelper.getInstance(this).logoutAndRedirect(this);
        });
    }
}
