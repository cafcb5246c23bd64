/*
 * Turns activity create, start and stop events into app-level startup, foreground and background
 * callbacks on an application that implements AppLifecycleCallbacks. The count of started
 * activities marks the transitions: rising from zero means foreground and falling back to zero
 * means background. The timestamp taken at each transition gives the interval reported at the next
 * one. dispatch changes this process-wide state only while holding the class lock.
 */
package app.lifecycle

import android.content.Context
import android.os.Bundle
import com.drarezo.log.MLog
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
object LifecycleDispatcher {
    const val CREATE_EVENT = "create"
    const val START_EVENT = "start"
    const val STOP_EVENT = "stop"

    var startupReported = false
    // 当前处于started状态的页面数量
    var activityCount = 0
    var foregroundStartTime: Long = 0
    var backgroundStartTime: Long = 0

    fun dispatch(context: Context, method: String, name: String?, extra: Bundle?): Bundle? {
        // Applications that don't implement the callbacks are skipped entirely, so nothing is
        // counted for them.
        if (context.applicationContext is AppLifecycleCallbacks) {
            synchronized(LifecycleDispatcher::class.java) {
                when (method) {
                    START_EVENT -> {
                        if (activityCount == 0) {
                            foregroundStartTime = System.currentTimeMillis()
                            kotlin.runCatching {
                                // Example: a background transition at 1000 ms followed by a start
                                // at 4000 ms gives an interval of 3000; before any background
                                // transition the interval is 0. A null name throws here, and
                                // runCatching logs the error.
                                return@runCatching (context.applicationContext as AppLifecycleCallbacks).onAppForeground(
                                    name!!,
                                    if (backgroundStartTime > 0) System.currentTimeMillis() - backgroundStartTime else 0
                                )
                            }.onFailure { MLog.e(it) }
                        }
                        // The start is counted even if the callback failed, so a later stop still
                        // balances it.
                        activityCount++
                    }

                    CREATE_EVENT -> {
                        if (!startupReported) {
                            startupReported = true
                            kotlin.runCatching {
                                return@runCatching (context.applicationContext as AppLifecycleCallbacks).onAppStartup()
                            }.onFailure { MLog.e(it) }
                        }
                    }

                    STOP_EVENT -> {
                        activityCount--
                        if (activityCount == 0) {
                            backgroundStartTime = System.currentTimeMillis()
                            kotlin.runCatching {
                                return@runCatching (context.applicationContext as AppLifecycleCallbacks).onAppBackground(
                                    if (foregroundStartTime > 0) System.currentTimeMillis() - foregroundStartTime else 0
                                )
                            }.onFailure { MLog.e(it) }
                        }
                    }
                }
            }
        }
        // The method always returns null, and an unknown method string does nothing.
        return null
    }
}
