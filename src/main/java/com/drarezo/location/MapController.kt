/*
 * Describes a map view for implementations to provide: listeners, camera position, markers and
 * known locations.
 */
package com.drarezo.location

import android.location.Location

interface MapController {
    /* 地图加载完毕 */
    fun setOnMapLoadedListener(listener: () -> Unit)

    fun setOnLocationChangeListener(listener: (Location) -> Unit)

    fun setOnMapClickListener(listener: ((Double, Double) -> Unit)?)

    fun changeLatLng(lat: Double, lng: Double)

    /**
     * The default body does nothing, so an implementation that does not override it ignores added
     * markers.
     */
    fun addMarker(title: String?, latitude: Double, longitude: Double, listener: ((ILocation<*>) -> Unit)? = null) {}

    fun getLastKnownLocation(): ILocation<*>?

    /* 获取正在窗口显示的marker */
    fun getShowInWindowMarkerLocation(): ILocation<*>? = null
}
