/*
 * Bound Android service that hosts the location binder. The first bind creates a LocationService
 * backed by an AMap provider, and later binds reuse that instance. On destroy it shuts down the
 * provider through the binder, drops the reference and posts an EmptyHolder on the default
 * EventBus.
 */
package com.drarezo.location

import android.content.Intent
import android.os.IBinder
import android.app.Service
import app.buildconfig.EmptyHolder
import com.drarezo.location.impl.AMapLocationProvider
import com.drarezo.log.MLog
import org.greenrobot.eventbus.EventBus

class LocationProcessService : Service() {
    private var mBinder: LocationService? = null
    override fun onBind(intent: Intent?): IBinder? {
        if (mBinder == null) {
            // Built with the application context, so the provider does not hold on to this
            // service's context.
            mBinder = LocationService(this, AMapLocationProvider(this.application))
        }
        return mBinder
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MLog.i("LocationProcessService onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Lets the provider release its resources before the reference is cleared.
        mBinder?.onDestroy()
        mBinder = null
        MLog.i("LocationProcessService onDestroy")
        EventBus.getDefault().post(EmptyHolder())
        super.onDestroy()
    }
}
