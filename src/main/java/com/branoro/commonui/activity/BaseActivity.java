/*
 * Base activity that supplies locale wrapping, EventBus wiring, a shared loading dialog and
 * action-bar flags to its subclasses. onStart registers with the default EventBus once and then
 * calls afterRegister; onDestroy disposes subscriptions, cancels the dialog, drops references and
 * unregisters. showLoading and hideLoading post to the UI thread and share mDialog, so at most one
 * loading dialog is held at a time. onResume sets mResume and cancels the notification keyed by
 * the package name, and onStop clears mResume.
 */
package com.branoro.commonui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import com.drarezo.util.LocaleHelper;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.R;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.event.BaseEvent;
import com.branoro.commonui.event.ExitActionEvent;
import com.branoro.commonui.util.DialogUtil;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class BaseActivity extends RxAppCompatActivity {
    static {
        // Runs once when the class loads; a failure is only logged, so activity creation goes on.
        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
            Log.e(BaseActivity.class.getSimpleName(), e.getMessage());
        }

    }

    /**
     * The single loading dialog: created by showLoading, and released by hideLoading and
     * onDestroy.
     */
    public Dialog mDialog;
    public Context context;
    public Activity activity;
    public FragmentManager fragmentManager;
    public ActionBar sysActionBar;
    public CustomActionBar actionBar;

    @Deprecated
    public CompositeDisposable compositeDisposable;
    public CommonApplication application;
    @Deprecated
    public boolean noActionBar = false;
    public boolean needMeasureTitleWidth = false;
    /**
     * True from onResume until onStop, so it stays true while the activity is paused but still
     * visible.
     */
    public boolean mResume = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the base context before super receives it, so resources resolve
        // through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    public CustomActionBar getCustomActionBar() {
        return actionBar;
    }

    @LayoutRes
    public int getCustomActionBarLayout() {
        return R.layout.view_common_custom_actionbar;
    }


    @Nullable
    public ActionBar getSysActionBar() {
        return sysActionBar;
    }

    public boolean hasActionbar() {
        return !noActionBar;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 状态栏颜色
     */
    @ColorRes
    public int getStatusBarColor() {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

    }

    /**
     * 是否沉浸状态栏
     */
    public boolean isOverlay() {
        return false;
    }

    public void afterRegister() {

    }

    public void onRightTextClick() {

    }

    private void clearNotification(Context destroy) {
        // The id is the package name's hashCode, so only a notification posted under that same id
        // is cancelled.
        int notificationId = destroy.getPackageName().hashCode();
        NotificationManager manager = (NotificationManager) destroy.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResume = true;
        clearNotification(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mResume = false;
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the references are dropped, so no pending callback
        // runs against the cleared fields.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        context = null;
        activity = null;
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        sysActionBar = null;
        actionBar = null;
        application = null;
        // Balances the registration made in onStart, before super.onDestroy completes teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With a custom action bar set, returning false keeps the options menu from being
        // displayed.
        if (actionBar != null) {
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without an action bar the menu key is consumed here and never reaches the default
        // handling.
        if (!hasActionbar()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    break;
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * The sticky flag makes EventBus deliver the most recent posted event as soon as this activity
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ExitActionEvent actionEvent) {
        // Because the subscription is sticky, an activity that registers after the event was
        // posted still gets the latest one and finishes at once.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return from the stopped state, but unregistering happens only in
        // onDestroy, so the guard makes registration and afterRegister happen once per instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            afterRegister();
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

    }

    public void showLoading() {
        this.showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        this.showLoading(null, cancelable);
    }

    public void showLoading(final String sb, final boolean cancelable) {
        // Posting to the UI thread lets callers show the dialog from any thread.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Nothing is shown once the activity is finishing, so no dialog is attached to a
                // closing window.
                if (!isFinishing()) {
                    // A dialog that is showing is dismissed and replaced so the new text and
                    // cancelable flag apply; a held but hidden dialog is reused with its old text
                    // and only gets the new cancelable flag.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.showDialog(BaseActivity.this, sb);
                    }

                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.setCancelable(cancelable);
                        // A tap outside never dismisses the dialog; when it is cancelable, only
                        // the back key can.
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.show();
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });


    }

    public void hideLoading() {
        this.runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // A held dialog that is not showing stays in mDialog and is reused by the next
                // showLoading.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });


    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Matches the menu class by simple name and reflectively calls
            // setOptionalIconsVisible(true) so overflow items show their icons; if that fails, the
            // stack trace is printed and the menu opens normally.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);

                    m.setAccessible(true);
                    m.invoke(menu, Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return super.onMenuOpened(featureId, menu);
    }

}
