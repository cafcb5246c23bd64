package com.branoro.agent.monitor_crash.utils;

import android.app.Activity;
import android.app.Application;

import com.branoro.agent.common.lifecycle.EmptyActivityLifecycleCallbacks;

import java.util.LinkedList;

/** Keeps the app's live activities, so that a crash can tell the foreground state and close them. */
public class ActivityMonitorUtil {
    private static final ActivityMonitorUtil INSTANCE = new ActivityMonitorUtil();

    private final LinkedList<Activity> activities = new LinkedList<>();
    private int startedCount = 0;
    private boolean initialized = false;

    public static ActivityMonitorUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Application application) {
        if (initialized || application == null) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                activities.addFirst(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public boolean isApplicationForeground() {
        return startedCount > 0;
    }

    /** Finishes every live activity (before the crashed process goes away). */
    public void finishAllActivities() {
        for (Activity activity : new LinkedList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
