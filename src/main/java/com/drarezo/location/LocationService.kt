/*
 * Binder implementation of ILocationService running inside LocationProcessService. Location
 * requests, removals and last-known queries go straight to the injected provider, while the
 * notification calls move the hosting service into and out of the foreground. stopUpdates only
 * leaves the foreground and does not cancel provider requests.
 */
package com.drarezo.location

import android.app.Notification
import android.app.Service

class LocationService(private val service: Service, private val provider: app.buildconfig.LocationService) : ILocationService.Stub() {
    override fun stopUpdates() {
        // Passing true also removes the notification when the service leaves the foreground.
        service.stopForeground(true)
    }

    override fun setForegroundNotification(notificationId: Int, notification: Notification) {
        service.startForeground(notificationId, notification)
    }

    override fun removeLocationUpdates(locationListener: ILocationListener) {
        provider.removeLocationListener(locationListener)
    }

    override fun requestSingleUpdate(request: LocationRequest, locationListener: ILocationListener) {
        provider.requestSingleLocation(request,locationListener)
    }

    override fun requestLocationUpdates(request: LocationRequest, locationListener: ILocationListener) {
        provider.requestLocationUpdates(request, locationListener)
    }

    override fun getLastKnownLocation(): ILocation<*> {
        return provider.getLastKnownLocation()
    }

    /**
     * Called from the hosting service's onDestroy so that the provider can shut down.
     */
    override fun onDestroy() {
        provider.onDestroy()
    }
}
