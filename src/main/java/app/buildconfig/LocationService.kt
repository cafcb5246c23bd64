/*
 * Declares a location provider contract. It covers reading the last known location, one-shot and
 * continuous requests delivered to an ILocationListener, removing a listener, stopping updates,
 * running in the foreground with a notification, and teardown.
 */
package app.buildconfig

import android.app.Notification
import com.drarezo.location.ILocation
import com.drarezo.location.ILocationListener
import com.drarezo.location.LocationRequest

interface LocationService {

    fun getLastKnownLocation(): ILocation<*>

    fun requestSingleLocation(request: LocationRequest, listener: ILocationListener)

    fun onDestroy()

    fun requestLocationUpdates(request: LocationRequest, listener: ILocationListener)

    fun removeLocationListener(listener: ILocationListener)

    fun startForeground(notificationId: Int, notification: Notification)

    fun stopLocationUpdates()
}
