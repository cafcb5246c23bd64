package com.drarezo.me.activity;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.start.activity.LockActivity;

import app.aspect.ConnectAspect;
import shortcut.AccountHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The settings of the me tab: the pattern lock, new-message notifications, data usage, about (version
 * and update check), changing the password and logging out.
 */
public class SettingActivity extends McBaseActivity {
    public static JoinPoint.StaticPart ajc$tjp_0;

    static {
        Factory factory = new Factory("SettingActivity.java", SettingActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "afterViews", "com.drarezo.me.activity.SettingActivity", "", "", "", "void"), 27);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_setting);
        setToolbarTitle(R.string.login_setting_title);
        afterViews();
        ConnectAspect.getInstance().bindModifyPasswordClick(Factory.makeJP(ajc$tjp_0, this, this));
    }

    /** Installs the click handlers once the views exist (the aspects add theirs after it). */
    public void afterViews() {
        findViewById(R.id.setting_lock).setOnClickListener(v ->
                LockActivity.intent(this).setMode(LockActivity.SETTING).start());
        findViewById(R.id.setting_message).setOnClickListener(v ->
                startActivity(new Intent(this, SettingMessageActivity.class)));
        findViewById(R.id.setting_app_bytes).setOnClickListener(v ->
                startActivity(new Intent(this, AppBytesActivity.class)));
        findViewById(R.id.setting_about).setOnClickListener(v ->
                startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.setting_logout).setOnClickListener(v -> {
            showLoading();
            AccountHelper.getInstance(this).logoutAndRedirect(this);
        });
    }
}
