/*
 * Process-wide client that binds to AppLifecycleServiceNative and forwards call requests over the
 * binder. Requests made while no live binder is held are queued and then replayed in order when
 * the connection is made. A DeadObjectException starts a rebind. init must run before getInstance
 * or bindService, because both dereference sInstance.
 */
package com.drarezo.lifecycle

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import com.drarezo.log.MLog
import java.util.LinkedList

class AppLifecycleServiceProxy(val context: Context) : ServiceConnection {
    @Volatile
    private var _service: AppLifecycleService? = null
    /**
     * Holds calls made while unbound; onServiceConnected drains it.
     */
    var mCallbackQueue = LinkedList<() -> Unit>()


    companion object {
        const val TAG = "AppLifecycleService"
        @SuppressLint("StaticFieldLeak")
        private var sInstance: AppLifecycleServiceProxy? = null

        fun getInstance(): AppLifecycleServiceProxy {
            // Throws NullPointerException if init has not run.
            return sInstance!!
        }

        fun init(context: Context) {
            // Only the first init stores a context, and it keeps the application context so that
            // no Activity is held.
            if (sInstance == null) {
                sInstance = AppLifecycleServiceProxy(context.applicationContext)
            }
        }
    }

    private fun post(getter: () -> Unit) {
        // A service whose binder has died counts as unbound, so the call is queued instead of
        // attempted.
        if (getService()?.asBinder()?.isBinderAlive == true) {
            try {
                getter()
            } catch (e: DeadObjectException) {
                MLog.e(TAG, e)
                bindService()
            } catch (e: Throwable) {
                MLog.e(TAG, e)
            }
        } else {
            mCallbackQueue.addLast(getter)
            bindService()
        }
    }

    private fun getService() = _service

    fun bindService() {
        MLog.i(TAG, "try to bind remote AppLifecycle service, packageName: %s", context.packageName)
        try {
            // Clears the old binder first so post cannot use it. Unbinding without a prior bind
            // throws, which is logged and then ignored.
            _service = null
            context.unbindService(this)
        } catch (e: Throwable) {
            MLog.e(TAG, e)
        }
        // BIND_AUTO_CREATE starts the service if it is not already running.
        if (!context.bindService(Intent(context, AppLifecycleServiceNative::class.java), sInstance!!, Context.BIND_AUTO_CREATE)) {
            MLog.i(TAG, "remote AppLifecycle service bind failed")
        }
    }

    public fun call(method: String, arg: String?, bundle: Bundle?) {
        post {
            // Reads the service when the call runs, so a queued call uses the binder set in
            // onServiceConnected.
            getService()?.call(method, arg, bundle)
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder?) {
        MLog.i(TAG, "onServiceConnected")
        _service = AppLifecycleService.Stub.asInterface(service)
        // Replays queued calls in first-in-first-out order, since calls are added at the tail.
        while (!mCallbackQueue.isEmpty()) {
            try {
                mCallbackQueue.pop().invoke()
            } catch (e: DeadObjectException) {
                MLog.e(TAG, e)
                bindService()
                // Stops the replay on a dead binder. The failed call is already removed, and any
                // remaining calls stay queued for the next connection.
                break
            } catch (e: Throwable) {
                MLog.e(TAG, e)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        MLog.i(TAG, "onServiceDisconnected")
        // The queue is left untouched here; the next post finds no service, queues its call and
        // rebinds.
        _service = null
    }

}
