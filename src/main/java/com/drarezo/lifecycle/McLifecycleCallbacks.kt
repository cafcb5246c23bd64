/*
 * Forwards activity created, started and stopped events to McLifecycleProvider through
 * ContentResolver.call, passing the activity's local class name as the argument. Resumed, paused,
 * save-state and destroyed events are ignored. The provider keeps all counting state, so these
 * callbacks hold none of their own.
 */
package com.drarezo.lifecycle

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle

/* 通过[McLifecycleProvider]转发Activity的生命周期 */
internal class McLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        call(activity, McLifecycleProvider.METHOD_ACTIVITY_CREATE)
    }

    override fun onActivityStarted(activity: Activity) {
        call(activity, McLifecycleProvider.METHOD_ACTIVITY_START)
    }

    override fun onActivityStopped(activity: Activity) {
        call(activity, McLifecycleProvider.METHOD_ACTIVITY_STOP)
    }

    private fun call(context: Activity, method: String) {
        val packageName = context.packageName
        val authority = "content://" + packageName + "." + McLifecycleProvider::class.java.simpleName
        context.contentResolver.call(Uri.parse(authority), method, context.localClassName, null)
    }

    override fun onActivityResumed(activity: Activity) { }

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) { }

    override fun onActivityDestroyed(activity: Activity) { }
}
