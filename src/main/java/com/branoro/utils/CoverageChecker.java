/*
 * Shows a delayed "moved to background" toast unless it is cancelled in time. delayNotify sets the
 * quit flag and schedules quitCheckTask on the main looper one second out, replacing any pending
 * run. removeNotify clears both the flag and the pending run, and the task toasts only if the flag
 * is still set when it runs. One shared instance holds the application context.
 */
package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

public class CoverageChecker {
    public static final String TAG = "CoverageChecker";
    public Context context;
    public Handler handler;
    public boolean quit = false;
    public Runnable quitCheckTask;


    public static CoverageChecker instance;

    public CoverageChecker(Context context) {
        // The application context is kept rather than the one passed in, so the shared instance
        // does not hold an activity.
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        quitCheckTask = new Runnable() {
            @Override
            public void run() {
                if (isQuit()) {
                    Log.d(TAG, "app is covered, show notify");
                    showCoveredHint();
                }
            }
        };
    }

    /**
     * Double-checked creation; later calls use the argument only to refill a null context.
     */
    public static CoverageChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (CoverageChecker.class) {
                if (instance == null) {
                    instance = new CoverageChecker(context);
                }
            }
        }
        if (instance.context == null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized void delayNotify(Activity exitActivity) {
        setQuit(true);
        // Removing first means repeated calls push the toast back instead of queueing several.
        handler.removeCallbacks(quitCheckTask);
        handler.postDelayed(quitCheckTask, 1000);
    }

    /**
     * 判断当前Activity是否需要退到后台通知
     * 1、登录、注册、密码、用户信息界面需要
     */
    public synchronized boolean isNeedNotify(Activity activity) {
        boolean result = false;
        if (activity == null) {
            Log.w(TAG, "activity == null, not notify");
            return false;
        }
        // Case-sensitive substring match on the fully qualified class name, so package segments
        // count too: com.x.login.HomeActivity matches, while com.x.ui.LoginActivity does not.
        final String name = activity.getClass().getName();
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "activity name is null, not notify");
            return false;
        }

        //登录类界面需要
        if (name.contains("login") || name.contains("register") || name.contains("password") || name.contains("userinfo")) {
            return true;
        }

        return result;
    }


    public boolean isQuit() {
        return quit;
    }

    public synchronized void removeNotify() {
        if (isQuit()) {
            setQuit(false);
            handler.removeCallbacks(quitCheckTask);
        }
    }

    public void setQuit(boolean quit) {
        this.quit = quit;
    }

    /**
     * 显示应用被覆盖（退到后台）的提示信息
     */
    public void showCoveredHint() {
        if (context == null) {
            Log.d(TAG, "showCoveredHint---mContext == null");
            return;
        }
        MLog.i("afadfadfa");
        ToastUtils.showLong(context, "应用退到后台");
    }
}
