/*
 * Shows the login screen by placing the fragment from getLoginFragment in R.id.login_layout,
 * pre-filled with an optional username and password taken from the intent extras. When launched
 * with EXTRA_KICKED set to true, it first calls
 * MainHelper.Companion.finishActivitiesExceptLogin(). LoginIntentBuilder creates the launching
 * intent with FLAG_ACTIVITY_CLEAR_TOP already set and lets callers add credentials and adjust
 * flags. Its start() always adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.main.MainHelper;
import com.drarezo.start.fragment.LoginFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.display.StatusBarHelper;

@NBSInstrumented
public class LoginActivity extends McBaseActivity {
    public static final String EXTRA_KICKED = "kicked";
    public static final String EXTRA_USERNAME = "user";
    public static final String EXTRA_PASSWORD = "password";

    /**
     * Both stay null unless the matching extra is present, and a null is passed on to the fragment
     * as is.
     */
    public String extraUsername;
    public String extraPassword;

    public static LoginIntentBuilder intent(Context context) {
        return new LoginIntentBuilder(context);
    }


    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        if (getIntent().getBooleanExtra(EXTRA_KICKED, false)) {
            MainHelper.Companion.finishActivitiesExceptLogin();
        }
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, hence the check before
        // reading either key.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_USERNAME)) {
                extraUsername = bundle.getString(EXTRA_USERNAME);
            }
            if (bundle.containsKey(EXTRA_PASSWORD)) {
                extraPassword = bundle.getString(EXTRA_PASSWORD);
            }
        }
        FragmentUtil.replaceFragment(getSupportFragmentManager(), getLoginFragment(extraUsername, extraPassword), R.id.login_layout);


    }

    @McAspect
    public Fragment getLoginFragment(String username, String password) {
        return LoginFragment.newInstance(username, password);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void initStatusBar() {
        StatusBarHelper.setupStatusBar(this);
        StatusBarHelper.applyStatusBarStyle(this);
    }

    public static class LoginIntentBuilder {
        public Context context;
        public Intent intent;

        public LoginIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LoginActivity.class);
            // This is the default flag: setFlags replaces it, while addFlags keeps it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        public LoginIntentBuilder setUsername(String username) {
            intent.putExtra(EXTRA_USERNAME, username);
            return this;
        }

        public LoginIntentBuilder setPassword(String password) {
            intent.putExtra(EXTRA_PASSWORD, password);
            return this;
        }

        public LoginIntentBuilder addFlags(int flags) {
            this.intent.addFlags(flags);
            return this;
        }

        public LoginIntentBuilder setFlags(int flags) {
            this.intent.setFlags(flags);
            return this;
        }

        public LoginIntentBuilder clearFlags(int flags) {
            // Masks out only the given bits: with flags CLEAR_TOP|NEW_TASK, clearFlags(CLEAR_TOP)
            // leaves just NEW_TASK.
            this.intent.setFlags(intent.getFlags() & ~flags);
            return this;
        }

        public Intent build() {
            return intent;
        }

        public void start() {
            // addFlags keeps the flags set before, so CLEAR_TOP survives unless it was cleared;
            // NEW_TASK lets start() work from any Context, not only an Activity.
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
