package com.branoro.agent.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.branoro.agent.common.lifecycle.EmptyActivityLifecycleCallbacks;
import com.branoro.agent.common.listeners.IAppForeground;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the application's activities: whether the app is in the foreground (some activity
 * started) and which screen is visible; tells its listeners and the plugins when that changes.
 */
public class AppActiveDelegate {
    public static final AppActiveDelegate INSTANCE = new AppActiveDelegate();

    private final CopyOnWriteArrayList<IAppForeground> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean foreground = false;
    private volatile String visibleScene = "";
    private int startedCount = 0;
    private Application application;

    public synchronized void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (startedCount == 1) {
                    changeForeground(true);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                visibleScene = activity.getClass().getName();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0) {
                    startedCount--;
                }
                if (startedCount == 0) {
                    changeForeground(false);
                }
            }
        });
    }

    private void changeForeground(boolean isForeground) {
        if (foreground == isForeground) {
            return;
        }
        foreground = isForeground;
        for (IAppForeground listener : listeners) {
            listener.onForeground(isForeground);
        }
        for (Plugin plugin : new ArrayList<>(PluginManager.plugins)) {
            plugin.onForeground(isForeground);
        }
    }

    public void addListener(IAppForeground listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(IAppForeground listener) {
        listeners.remove(listener);
    }

    public boolean isAppForeground() {
        return foreground;
    }

    public String getVisibleScene() {
        return visibleScene;
    }
}
