/*
 * Declares map operations: recentring on coordinates, adding named markers, and registering load,
 * click and location-change callbacks. showInWindowMarkerLocation defaults to null and addMarker
 * defaults to doing nothing, so implementers may leave both out.
 */
package app.buildconfig

import android.location.Location
import com.drarezo.location.ILocation

interface MapController {

    val showInWindowMarkerLocation: ILocation<*>? get() = null

    fun setOnMapLoadedListener(listener: () -> Unit)

    fun changeLatLng(latitude: Double, longitude: Double)

    fun setOnMapClickListener(listener: ((latitude: Double, longitude: Double) -> Unit)?)

    fun addMarker(markerName: String?, latitude: Double, longitude: Double, callback: ((ILocation<*>) -> Unit)? = null) {}

    val lastKnownLocation: ILocation<*>?

    fun setOnLocationChangeListener(listener: (Location) -> Unit)

}
