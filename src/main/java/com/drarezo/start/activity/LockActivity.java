/*
 * Hosts the lock screens in a single fragment container. The int extra EXTRA_MODE on the current
 * intent picks which lock fragment fills R.id.pattern_lock_layout: onCreate shows it without
 * animation, and each new intent switches it with slide animations. AUTH is not a screen of its
 * own. The pattern-lock setting turns it into either the combined pattern-and-fingerprint screen
 * or the fingerprint-only one. EXTRA_FORCE makes the screen ignore the back key, and
 * LockIntentBuilder assembles the intent carrying these extras and starts the activity.
 */
package com.drarezo.start.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.drarezo.start.fragment.FingerprintFragment;
import com.drarezo.start.fragment.PatternLockAuthFragment;
import com.drarezo.start.fragment.PatternLockFragment;
import com.drarezo.start.fragment.PatternLockTipFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 锁屏页面
 */
@NBSInstrumented
public class LockActivity extends McBaseActivity {

    /**
     * Extra keys read by this activity: EXTRA_MODE holds one of the Mode values below, and
     * EXTRA_FORCE is a boolean that counts as false when absent.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FORCE = "force";
    public static final String EXTRA_UNLOCK = "unlock";
    /**
     * Mode values; AUTH is only a request, which onStartFragment turns into AUTH_FINGER_PATTER or
     * AUTH_FINGER before choosing a fragment.
     */
    public static final int TIP = 1;
    public static final int SET = 2;
    public static final int SETTING = 3;
    public static final int AUTH_FINGER_PATTER = 4;
    public static final int AUTH_FINGER = 5;
    public static final int AUTH = 6;

    /**
     * Compared with the requested mode so the same screen is not rebuilt; as a plain int field it
     * starts at 0, which matches none of the Mode values.
     */
    @Mode
    public int currentMode;

    public static LockIntentBuilder intent(Context context) {
        return new LockIntentBuilder(context);
    }

    /**
     * With SOURCE retention this check exists only at build time, so an intent can still carry any
     * int, and unknown values reach the default branch and finish the activity.
     */
    @IntDef({TIP, SET, SETTING, AUTH, AUTH_FINGER, AUTH_FINGER_PATTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        ButterKnife.bind(this);
        // The first fragment is added without animation.
        onStartFragment(false);
    }

    @Override
    public void onBackPressed() {
        // A forced lock swallows the back key, so back never closes this screen.
        if (getIntent().getBooleanExtra(EXTRA_FORCE, false)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first: onStartFragment reads extras through getIntent(), which would
        // otherwise still return the intent the activity was created with.
        setIntent(intent);
        onStartFragment(true);
    }

    private void onStartFragment(boolean anim) {
        // A missing EXTRA_MODE yields -1, which no case matches, so the activity finishes.
        @Mode int mode = getIntent().getIntExtra(EXTRA_MODE, -1);
        if (currentMode == mode) {
            return;
        }
        // Example: AUTH (6) becomes AUTH_FINGER_PATTER (4) when the pattern lock is enabled,
        // otherwise AUTH_FINGER (5).
        if (mode == AUTH) {
            if (SettingBean.getInstance().isLockPatternEnable()) {
                mode = AUTH_FINGER_PATTER;
            } else {
                mode = AUTH_FINGER;
            }
        }
        switch (mode) {
            case SET:
            case SETTING:
                // SET and SETTING share one fragment that is told the mode; setArguments then
                // installs the whole intent extras as its argument Bundle, so the fragment also
                // sees EXTRA_FORCE and any other extras.
                Fragment fragment = PatternLockFragment.newInstance(mode);
                fragment.setArguments(getIntent().getExtras());
                startFragment(fragment, anim);
                break;
            case TIP:
                Fragment tip = PatternLockTipFragment.newInstance();
                tip.setArguments(getIntent().getExtras());
                startFragment(tip, anim);
                break;
            case AUTH_FINGER_PATTER:
                // The two auth fragments are given no intent extras.
                startFragment(PatternLockAuthFragment.newInstance(), anim);
                break;
            case AUTH_FINGER:
                startFragment(FingerprintFragment.newInstance(), anim);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Both branches replace whatever fragment is in R.id.pattern_lock_layout; only the animated
     * one, used after a new intent, passes the slide-in and slide-out animations.
     */
    private void startFragment(Fragment fragment, boolean anim) {
        if (!anim) {
            FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.pattern_lock_layout);
        } else {
            FragmentUtil.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, R.id.pattern_lock_layout,
                    com.exmidea.R.anim.slide_in_right, com.exmidea.R.anim.slide_out_left,
                    com.exmidea.R.anim.slide_in_left, com.exmidea.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        /**
         * 禁用侧滑退出效果
         */
        return false;
    }

    /***
     * 快捷方式创建手势锁或者更改手势
     */
    public static class LockIntentBuilder {
        public Context context;
        public Intent intent;

        public LockIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LockActivity.class);
        }

        public LockIntentBuilder setMode(@Mode int mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        public LockIntentBuilder setForce(boolean force) {
            intent.putExtra(EXTRA_FORCE, force);
            return this;
        }

        /**
         * Replaces every flag on the intent; start() may later overwrite them again with
         * FLAG_ACTIVITY_NEW_TASK alone.
         */
        public LockIntentBuilder setFlags(int flag) {
            this.intent.setFlags(flag);
            return this;
        }


        /**
         * Returns the same Intent instance the builder keeps editing, not a copy.
         */
        public Intent build() {
            return intent;
        }

        /**
         * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
         * setFlags here overwrites any flags given earlier through setFlags.
         */
        public void start() {
            if (!(context instanceof Activity)) {
                this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }


}
