/*
 * Runs a one-time device check on a background executor and delivers its result on the main thread
 * to activities that implement CallBack. check registers a lifecycle listener on the Application
 * so that CallBack activities created while the check runs are queued in mCalLBack. When the
 * result arrives, every queued activity receives it and onDestroy tears everything down. If no
 * activity is queued, the result is stored and handed to the next CallBack activity created.
 * hasCheck blocks repeat checks until onDestroy clears it.
 */
package com.pelnerex.ai.sdk.lib.antifake

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.concurrent.ThreadPools

object FakeCheck {
    private var mFakeResult: FakeResult? = null
    private var mApplication: Application? = null
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())

    private val mCalLBack = mutableListOf<CallBack>()
    private val lifecycleCallBack = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is CallBack) {
                // The result is set and the list is read only inside main-thread callbacks and
                // posted runnables, so they never race each other.
                val fakeResult = mFakeResult
                if (fakeResult == null) {
                    mCalLBack.add(activity)
                } else {
                    mMainHandler.post {
                        activity.onFaked(fakeResult)
                        // Only the first activity created after the result is stored receives it,
                        // because onDestroy clears the result and unregisters this listener.
                        onDestroy()
                    }
                }
            }
        }

        override fun onActivityStarted(activity: Activity?) {
        }

        override fun onActivityResumed(activity: Activity?) {
        }

        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activity is CallBack) {
                // Drops finished activities so a late result is never delivered to a destroyed
                // screen.
                mCalLBack.remove(activity)
            }
        }
    }

    fun check(context: Context, blackAppList: List<String>) {
        if (hasCheck) return
        hasCheck = true
        // The application context must be an Application, or the cast throws.
        mApplication = context.applicationContext as Application
        // Unregistering first keeps the same listener from being registered twice.
        mApplication?.unregisterActivityLifecycleCallbacks(lifecycleCallBack)
        mApplication?.registerActivityLifecycleCallbacks(lifecycleCallBack)
        ThreadPools.executor.execute {
            //确保一定有结果,为null则进行监听
            //回调主线程
            val result = AntiFake.check(context, blackAppList, null)
            // Posting to the main looper keeps mCalLBack and mFakeResult confined to the main
            // thread.
            mMainHandler.post {
                if (mCalLBack.isNotEmpty()) {
                    mCalLBack.forEach {
                        it.onFaked(result)
                    }
                    //清空数据
                    onDestroy()
                } else {
                    mFakeResult = result
                }
            }
        }
    }

    private var hasCheck: Boolean = false


    interface CallBack {
        fun onFaked(fakeResult: FakeResult)
    }


    fun onDestroy() {
        hasCheck = false
        mCalLBack.clear()
        mApplication?.unregisterActivityLifecycleCallbacks(lifecycleCallBack)
        mFakeResult = null
        mApplication = null
    }
}
