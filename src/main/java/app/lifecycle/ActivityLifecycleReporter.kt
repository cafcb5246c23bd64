/*
 * Forwards activity create, start and stop callbacks to LifecycleDispatcher, and ignores the
 * resume, pause, destroy and state-saving callbacks. In the process named after the package, the
 * event goes straight to the dispatcher. In any other process it goes through
 * AppLifecycleServiceProxy, carrying the activity's class name.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drarezo.lifecycle.AppLifecycleServiceProxy
import com.branoro.agent.common.utils.ProcessUtils
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

/**
 * 需要在Application中registerActivityLifecycleCallbacks
 */
@NBSInstrumented
class ActivityLifecycleReporter : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        reportLifecycle(activity, LifecycleDispatcher.CREATE_EVENT)
    }

    override fun onActivityStarted(activity: Activity) {
        reportLifecycle(activity, LifecycleDispatcher.START_EVENT)
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        reportLifecycle(activity, LifecycleDispatcher.STOP_EVENT)
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    private fun reportLifecycle(activity: Activity, event: String) {
        val processName = ProcessUtils.getCurrentProcessName()
        // Only a process whose name equals the package name dispatches locally; a process with any
        // other name goes through the proxy.
        if (processName == activity.packageName) {
            LifecycleDispatcher.dispatch(activity, event, activity.javaClass.name, null)
        } else {
            // 非主进程时通过服务代理转发给主进程
            AppLifecycleServiceProxy.init(activity)
            // init is called on every forwarded event, before getInstance is used.
            AppLifecycleServiceProxy.getInstance().call(event, activity.javaClass.name, null)
        }
    }
}
