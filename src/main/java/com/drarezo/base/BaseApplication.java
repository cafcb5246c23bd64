/*
 * Sets up the process at startup: it publishes itself as INSTANCE, initialises logging,
 * preferences and locale, registers activity tracking and picks the night mode. It also holds a
 * list of AppLifecycleCallbacks and passes each app startup, foreground and background event to
 * every registered listener. Startup is sticky: once onAppStartup has run, a listener registered
 * later gets onAppStartup at once, inside registerMcAppCallbacks. Dispatch loops over a copy of
 * the list, so a listener can register or unregister from inside a callback without disturbing the
 * loop in progress.
 */
package com.drarezo.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.drarezo.log.MLog;
import com.branoro.utils.AppUtils;
import com.drarezo.util.LocaleHelper;

import app.config.ExceptionReporter;
import app.display.ActivityTracker;
import app.display.DarkModeUtil;
import app.lifecycle.ActivityLifecycleReporter;
import app.lifecycle.AppHost;
import app.lifecycle.AppLifecycleCallbacks;
import app.prefs.McPreferencesKt;

import java.util.ArrayList;

public abstract class BaseApplication extends MultiDexApplication implements
        ExceptionReporter,
        AppLifecycleCallbacks,
        AppHost {
    //Global application context.
    @SuppressLint("StaticFieldLeak")
    public static volatile BaseApplication INSTANCE;
    public static BaseApplication getInstance() {
        return INSTANCE;
    }
    public boolean isDebug() {
        return true;
    }
    //!!!!!!!集中管理框架内部或应用层设置的监听
    public final ArrayList<AppLifecycleCallbacks> mcAppCallbacksList = new ArrayList<>();
    /**
     * Once true it stays true; registerMcAppCallbacks reads it to replay startup to late
     * registrants.
     */
    public boolean mAppStartupStickyEvent = false;
    @Override
    public boolean isAppBackground() {
        return AppHost.Background.isInBackground(this);
    }
    @Override
    public final void onAppBackground(long timestamp) {
        ArrayList<AppLifecycleCallbacks> listeners = new ArrayList<>(mcAppCallbacksList);
        for(AppLifecycleCallbacks listener: listeners) {
            listener.onAppBackground(timestamp);
        }
    }
    @Override
    public final void onAppForeground(@NonNull String activityName, long timestamp) {
        ArrayList<AppLifecycleCallbacks> listeners = new ArrayList<>(mcAppCallbacksList);
        for(AppLifecycleCallbacks listener: listeners) {
            listener.onAppForeground(activityName, timestamp);
        }
    }
    @Override
    public final void onAppStartup() {
        // Set before the loop because a listener registered from inside a callback is not in the
        // snapshot; it gets startup once, through the sticky replay in registerMcAppCallbacks.
        mAppStartupStickyEvent = true;
        ArrayList<AppLifecycleCallbacks> listeners = new ArrayList<>(mcAppCallbacksList);
        for(AppLifecycleCallbacks listener: listeners) {
            listener.onAppStartup();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the initialisation steps below, so anything they reach through
        // getInstance() already sees this object.
        INSTANCE = this;

        // The logging debug switch comes from AppUtils.isApkDebugable(this), not from isDebug().
        MLog.init(this, AppUtils.isApkDebugable(this));

        McPreferencesKt.init(this);

        //set language
        LocaleHelper.setAppContextLocal(this, LocaleHelper.getLanguage(this));

        ActivityTracker.register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleReporter());

        // Night mode is fixed to explicit YES or NO from DarkModeUtil at creation, so AppCompat is
        // not left in follow-system mode by this step.
        if (DarkModeUtil.isDarkModeActive(this)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        MLog.appenderClose();
    }

    @Override
    public void registerMcAppCallbacks(@NonNull AppLifecycleCallbacks callbacks) {
        synchronized (mcAppCallbacksList) {
            mcAppCallbacksList.add(callbacks);
            // The replay runs while the list lock is still held, so the callback must not block on
            // work that needs this lock from another thread.
            if(mAppStartupStickyEvent) {
                // Startup already happened: deliver it to late registrants like a sticky event
                callbacks.onAppStartup();
            }
        }
    }
    @Override
    public void unregisterMcAppCallbacks(@NonNull AppLifecycleCallbacks callbacks) {
        synchronized (mcAppCallbacksList) {
            // ArrayList.remove drops only the first equal entry, so a listener registered twice
            // still gets each event once after one unregister.
            mcAppCallbacksList.remove(callbacks);
        }
    }
}
