/*
 * Process-wide client for the location binder hosted in LocationProcessService. bind starts the
 * connection, onServiceConnected stores the remote interface, and the request and removal methods
 * forward through it. While the service is not connected, locationService is null and the safe
 * calls drop requests without any error. Continuous-update listeners are wrapped once and kept in
 * a map keyed by the caller's listener, so removal hands the service the same wrapper. POI
 * searches skip the service and run an AMap provider in the calling process.
 */
package com.drarezo.location

import android.Manifest
import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.annotation.RequiresPermission
import androidx.lifecycle.Lifecycle
import app.buildconfig.LocationChangeListener
import app.buildconfig.PoiResultListener
import com.drarezo.location.impl.AMapPoiProvider
import com.drarezo.log.MLog
import kotlin.LazyThreadSafetyMode
import java.util.concurrent.ConcurrentHashMap

class LocationManager : ServiceConnection {

    private var locationService: ILocationService? = null
    private var mContext: Context? = null
    /**
     * Keyed by the caller's listener; getOrPut reuses one wrapper across repeated registrations,
     * and removeUpdates deletes the entry.
     */
    private val listenerWrappers = ConcurrentHashMap<LocationChangeListener, ListenerWrapper>()

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
    fun requestSingleUpdate(request: LocationRequest,locationListener: LocationChangeListener) {
        // The new wrapper is not recorded in listenerWrappers, so removeUpdates finds no entry for
        // this listener. Remote exceptions are not caught here.
        locationService?.requestSingleUpdate(request, ListenerWrapper(locationListener))
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
    fun requestLocationUpdates(request: LocationRequest,locationListener: LocationChangeListener) {
        locationService?.apply {
            val listenerWrapper = listenerWrappers.getOrPut(locationListener) { ListenerWrapper(locationListener) }
            // The property setter calls setEnabled, which passes the request's singleShot value to
            // the service side with the wrapper.
            listenerWrapper.isEnabled = request.singleShot
            requestLocationUpdates(request, listenerWrapper)
        }
    }

    /**
     * Removes the same wrapper that was registered for this listener; remote failures are
     * logged, not thrown.
     */
    fun removeUpdates(locationListener: LocationChangeListener) {
        try {
            // The map entry is removed first, so it is gone even when the service is null or the
            // remote call throws.
            listenerWrappers.remove(locationListener)?.let { locationService?.removeLocationUpdates(it) }
        } catch (e: Throwable) {
            MLog.e(TAG, e)
        }
    }

    fun enableBackgroundLocation(notificationId: Int, notification: Notification) {
        try {
            locationService?.setForegroundNotification(notificationId, notification)
        } catch (e: Throwable) {
            MLog.e(TAG, e)
        }
    }

    fun disableBackgroundLocation() {
        try {
            locationService?.stopUpdates()
        } catch (e: Throwable) {
            MLog.e(TAG, e)
        }
    }

    fun poiSearch(
        context: Context,
        keyword: String,
        page: Int,
        pageSize: Int,
        latitude: Double,
        longitude: Double,
        city:String?,
        poiSearchListener: PoiResultListener,
        lifecycle: Lifecycle? = null
    ) {

        val poiProvider = AMapPoiProvider(context)
        // Registers the provider with the lifecycle only when one is given; otherwise nothing
        // observes it.
        lifecycle?.addObserver(poiProvider)
        poiProvider.searchPoi(keyword, page, pageSize,latitude,longitude,city, poiSearchListener)
    }

    fun bind(context: Context) {
        MLog.d(TAG, "LocationProcessService try to bind")
        // The application context is kept so that the rebind in onServiceDisconnected does not
        // hold on to an Activity.
        mContext = context.applicationContext
        context.bindService(
            Intent(context, LocationProcessService::class.java),
            this,
            Context.BIND_AUTO_CREATE
        )
    }

    fun unbind(context: Context) {
        MLog.d(TAG, "call unbind LocationProcessService")
        mContext = null
        try {
            context.unbindService(this)
        } catch (e: Throwable) {
            MLog.e(TAG, "unbind LocationProcessService error", e)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        MLog.i(TAG, "LocationProcessService onServiceConnected")
        // asInterface returns either the local binder object or a proxy, depending on the process.
        locationService = ILocationService.Stub.asInterface(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        MLog.i(TAG, "LocationProcessService onServiceDisconnected")
        locationService = null
        // Rebind so the remote service is restarted
        mContext?.let {
            // unbind clears mContext and bind sets it again from the captured context, so bind
            // must come after unbind.
            unbind(it)
            bind(it)
        }
    }


    companion object {
        /**
         * Created once on first access, with creation synchronized across threads.
         */
        private val sInstance: LocationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationManager() }
        const val TAG = "LocationManager"

        @JvmStatic
        fun getInstance(): LocationManager {
            return sInstance
        }
    }
}
