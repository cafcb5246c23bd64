package app.config.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lifecycle.LifecycleDispatcher;

/**
 * Reports each activity's create, start and stop to the LifecycleDispatcher, which tells the
 * application (when it listens) about start-up, foreground and background.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        LifecycleDispatcher.INSTANCE.dispatch(activity, LifecycleDispatcher.CREATE_EVENT, activity.getClass().getName(), null);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        LifecycleDispatcher.INSTANCE.dispatch(activity, LifecycleDispatcher.START_EVENT, activity.getClass().getName(), null);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        LifecycleDispatcher.INSTANCE.dispatch(activity, LifecycleDispatcher.STOP_EVENT, activity.getClass().getName(), null);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
