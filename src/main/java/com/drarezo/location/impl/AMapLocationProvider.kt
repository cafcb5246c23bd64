/*
 * Wraps the AMap location SDK behind LocationService: one shared client serves continuous updates,
 * and each one-shot request gets its own client. Continuous callers sit in listeners, guarded by
 * listenersLock, and every fix from the shared client is wrapped in AMapLocationImpl and fanned
 * out to them. A listener whose isEnabled is true is pruned as done. Removing the last listener,
 * by removal, pruning or onDestroy, stops the shared client and resets locationStarted, so the
 * next request applies its own options again.
 */
package com.drarezo.location.impl

import android.app.Notification
import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.drarezo.location.ILocation
import com.drarezo.location.ILocationListener
import com.drarezo.location.LocationRequest
import com.drarezo.log.MLog

import app.buildconfig.LocationService

class AMapLocationProvider(context: Context) : LocationService {
    /**
     * Built once, on first access, which the init block forces at construction. The privacy calls
     * run before the client constructor. If construction throws, null is cached, so every
     * getLocationClient()?. call in this class becomes a no-op.
     */
    private val clientHolder = lazy {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        try {
            AMapLocationClient(context)
        } catch (e: Exception) {
            null
        }
    }

    private val appContext: Context = context

    private val listenersLock = Any()
    private val listeners = arrayListOf<ILocationListener>()

    private var locationStarted = false//是否已经开启了定位

    init {
        getLocationClient()?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                location?.let {
                    synchronized(listenersLock) {
                        // Each listener gets its own AMapLocationImpl. An exception from one
                        // listener is logged, so the rest are still notified.
                        listeners.forEach { listener ->
                            try {
                                listener.onLocationChanged(AMapLocationImpl(it))
                            } catch (e: Throwable) {
                                MLog.e(e)
                            }
                        }
                    }
                    // Runs after dispatch, so a listener that turned isEnabled true while handling
                    // this fix is dropped at once, and the client stops if none remain.
                    removeDoneListeners()
                }
            }
        })
    }

    /**
     * Only turns off background mode on the shared client; running updates and registered
     * listeners are left as they are.
     */
    override fun stopLocationUpdates() {
        getLocationClient()?.disableBackgroundLocation(true)
    }

    override fun startForeground(id: Int, notification: Notification) {
        getLocationClient()?.enableBackgroundLocation(id, notification)
    }

    override fun removeLocationListener(locationListener: ILocationListener) {
        synchronized(listenersLock) {
            listeners.remove(locationListener)
            // Removing the last listener stops the shared client and clears locationStarted, so
            // the next requestLocationUpdates applies its own options.
            if (listeners.isEmpty()) {
                getLocationClient()?.stopLocation()
                locationStarted = false
            }
        }
    }

    /**
     * A fresh client keeps a one-shot fix out of listeners and leaves running updates alone. The
     * mode mapping matches requestLocationUpdates.
     */
    override fun requestSingleLocation(request: LocationRequest, locationListener: ILocationListener) {
        val client = AMapLocationClient(appContext)
        val options = AMapLocationClientOption().apply {
            isMockEnable = false
            isNeedAddress = true
            isWifiScan = true
            isLocationCacheEnable = false
            isOnceLocation = true
            isOnceLocationLatest = true
            locationMode = when (request.mode) {
                LocationRequest.Battery_Saving -> {
                    AMapLocationClientOption.AMapLocationMode.Battery_Saving
                }

                LocationRequest.Device_Sensors -> {
                    isGpsFirst = true
                    AMapLocationClientOption.AMapLocationMode.Device_Sensors
                }

                else -> AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            }
        }
        // SingleLocationListener stops this client after the first non-null fix.
        client.setLocationListener(SingleLocationListener(locationListener, client))
        client.setLocationOption(options)
        client.startLocation()

    }

    override fun requestLocationUpdates(request: LocationRequest, locationListener: ILocationListener) {
        //每次先移除监听已经成功过的Listener
        removeDoneListeners()
        // Options are set only while the client is not running, so later callers' mode and
        // interval are ignored until all listeners go. For example, Battery_Saving with interval
        // 5000, then a Device_Sensors request, keeps Battery_Saving at 5000.
        if (!locationStarted) {
            //如果还没有开始定位则开始定位
            val options = AMapLocationClientOption().apply {
                isMockEnable = false
                isNeedAddress = true
                isWifiScan = true
                isLocationCacheEnable = false
                locationMode = when (request.mode) {
                    LocationRequest.Battery_Saving -> {
                        AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    }

                    // Device_Sensors also sets isGpsFirst; any other mode value falls back to
                    // Hight_Accuracy.
                    LocationRequest.Device_Sensors -> {
                        isGpsFirst = true
                        AMapLocationClientOption.AMapLocationMode.Device_Sensors
                    }

                    else -> AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                }
                interval = request.interval
            }
            getLocationClient()?.setLocationOption(options)
            locationStarted = true
        }

        getLocationClient()?.startLocation()
        synchronized(listenersLock) {
            // Registering the same listener twice keeps one entry, so it is notified once per fix.
            if (!listeners.contains(locationListener)) {
                listeners.add(locationListener)
            }
        }
    }

    /**
     * 移除所有监听成功过的Listener
     */
    private fun removeDoneListeners() {
        synchronized(listenersLock) {
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next()
                if (listener.isEnabled) {
                    iterator.remove()
                }
            }
            // On a first request the list is already empty, so the client is stopped here and then
            // restarted by requestLocationUpdates.
            if (listeners.isEmpty()) {
                getLocationClient()?.stopLocation()
                locationStarted = false
            }
        }
    }

    override fun getLastKnownLocation(): ILocation<*> {
        // Never returns null: with no client or no cached fix, it wraps a newly created
        // AMapLocation.
        return getLocationClient()?.lastKnownLocation?.let {

            AMapLocationImpl(it)
        } ?: let { AMapLocationImpl(AMapLocation("")) }
    }

    override fun onDestroy() {
        // Holding the lock keeps any dispatch from running while listeners are cleared and the
        // shared client is stopped and destroyed.
        synchronized(listenersLock) {
            listeners.clear()
            getLocationClient()?.stopLocation()
            getLocationClient()?.onDestroy()
            locationStarted = false
        }
    }

    private fun getLocationClient(): AMapLocationClient? {
        return clientHolder.value
    }

}
