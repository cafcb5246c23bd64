package app.display;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the app's living activities in creation order (the last is the top one) and the one
 * resumed last.
 */
public final class ActivityTracker {
    private static final Stack<Activity> STACK = new Stack<>();
    private static Activity current;
    private static Application application;
    private static boolean registered;

    private ActivityTracker() {
    }

    public static synchronized void register(@NonNull Application app) {
        // once per Application (a test host creates a new one for each test)
        if (registered && application == app) {
            return;
        }
        // a new Application is a new process: the screens of the last one are gone
        STACK.clear();
        current = null;
        application = app;
        registered = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                synchronized (ActivityTracker.class) {
                    STACK.remove(activity);
                    STACK.push(activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                current = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                synchronized (ActivityTracker.class) {
                    STACK.remove(activity);
                    if (current == activity) {
                        current = null;
                    }
                }
            }
        });
    }

    /** The application context. */
    public static Context getContext() {
        return application;
    }

    /** The activity created last that still lives, or null. */
    @Nullable
    public static synchronized Activity getTopActivity() {
        return STACK.isEmpty() ? null : STACK.peek();
    }

    @Nullable
    public static Activity topActivity() {
        return getTopActivity();
    }

    /** The activity resumed last (while it lives), else the top one. */
    @Nullable
    public static synchronized Activity getCurrentActivity() {
        return current != null ? current : getTopActivity();
    }

    @Nullable
    public static Activity currentActivity() {
        return getCurrentActivity();
    }

    /** A copy of the living activities, oldest first. */
    @NonNull
    public static synchronized List<Activity> getActivities() {
        return new ArrayList<>(STACK);
    }

    @NonNull
    public static synchronized Stack<Activity> getActivityStack() {
        Stack<Activity> copy = new Stack<>();
        copy.addAll(STACK);
        return copy;
    }

    /** Finishes every activity of the task. */
    public static void finishByTaskId(int taskId) {
        for (Activity activity : getActivities()) {
            if (activity.getTaskId() == taskId) {
                activity.finish();
            }
        }
    }

    /** Finishes every activity. */
    public static void exitApp() {
        List<Activity> activities = getActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
