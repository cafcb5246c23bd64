/*
 * Watches activity resumes, and when the resumed activity's intent has the refresh-unread extra
 * set, it queries the session named by its "sid" extra and posts a SessionHasReadEvent on an IO
 * thread. V5NotificationHelper registers this class and sets that extra on chat and group-notice
 * intents; every other callback does nothing.
 */
package com.drarezo.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.im.manager.SessionManagerAccessor
import com.drarezo.session.events.SessionHasReadEvent
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Callable

class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        activity.intent?.let {
            // The extra defaults to false, so intents without it never trigger a read event. This
            // code never clears the flag, so each later resume with the same intent posts again.
            val refreshUnread = it.getBooleanExtra(V5NotificationHelper.EXTRA_REFRESH_UNREAD, false)
            if (refreshUnread){
                val sid = activity.intent.getStringExtra("sid")
                // The sid may be null when the extra is absent, and it is passed on to query
                // unchanged. subscribe() is given no handlers.
                Observable.fromCallable(SessionReadTask(sid)).subscribeOn(Schedulers.io()).subscribe()
            }
        }
    }

    /**
     * Posts a read event for the given session off the main thread.
     */
    class SessionReadTask(private val sid: String?) : Callable<Unit> {
        override fun call() {
            postSessionHasRead()
        }

        private fun postSessionHasRead() {
            EventBus.getDefault().post(SessionHasReadEvent(SessionManagerAccessor.getSessionManager().query(sid)))
        }
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
