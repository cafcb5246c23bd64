/*
 * Adapts a LocationChangeListener to the binder listener stub and forwards each location callback
 * to it. Equality follows the wrapped listener, and the enabled flag is set by LocationManager
 * from the request's singleShot value.
 */
package com.drarezo.location

import app.buildconfig.LocationChangeListener

class ListenerWrapper(private val locationListener: LocationChangeListener) :
    ILocationListener.Stub(){
    /**
     * Stores the enabled flag read and written through isEnabled and setEnabled.
     */
    private var singleShot = false
    override fun isEnabled(): Boolean {
        return singleShot
    }

    override fun setEnabled(enable: Boolean) {
        singleShot = enable
    }

    /**
     * Equality and hash follow the wrapped listener.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ListenerWrapper){
            return other.locationListener == locationListener
        }
        return false
    }

    override fun hashCode(): Int {
        return locationListener.hashCode()
    }

    override fun onLocationChanged(location: ILocation<*>) {
        locationListener.onLocationChanged(location)
    }
}
