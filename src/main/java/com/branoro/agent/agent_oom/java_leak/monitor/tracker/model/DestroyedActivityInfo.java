/*
 * Holds one destroyed Activity's key and name, a weak reference that still lets the Activity be
 * garbage collected, and a mutable count of detections.
 */
package com.branoro.agent.agent_oom.java_leak.monitor.tracker.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class DestroyedActivityInfo {
    public final String mKey;
    public final String mActivityName;
    public final WeakReference<Activity> mActivityRef;
    public int mDetectedCount = 0;

    public DestroyedActivityInfo(String key, Activity activity, String activityName) {
        mKey = key;
        mActivityName = activityName;
        mActivityRef = new WeakReference<>(activity);
    }
}
