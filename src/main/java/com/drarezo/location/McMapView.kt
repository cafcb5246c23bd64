package com.drarezo.location

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle

/**
 * The app's map (AMap): shows the device's position, the place it was opened for (extras "lat"
 * and "lng") and the markers added by taps. The AMap view is made in onCreate and follows the
 * screen's lifecycle once bindLifecycle is called.
 */
class McMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var mapView: MapView? = null
    private var map: AMap? = null
    private var lastLocation: Location? = null
    private var shownMarker: Marker? = null
    private var locationListener: ((Location) -> Unit)? = null

    fun onCreate(extras: Bundle?, savedInstanceState: Bundle?) {
        val view = MapView(context)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        view.onCreate(savedInstanceState)
        mapView = view
        val aMap = view.map
        map = aMap
        aMap.myLocationStyle = MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.isMyLocationEnabled = true
        aMap.setOnMyLocationChangeListener { location ->
            lastLocation = location
            locationListener?.invoke(location)
        }
        val lat = extras?.getDouble("lat", Double.NaN) ?: Double.NaN
        val lng = extras?.getDouble("lng", Double.NaN) ?: Double.NaN
        if (!lat.isNaN() && !lng.isNaN()) {
            addMarker2(null, lat, lng)
            changeLatLng(lat, lng)
        }
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView?.onPause()
                Lifecycle.Event.ON_DESTROY -> mapView?.onDestroy()
                else -> {}
            }
        })
    }

    fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    fun setOnMapLoadedListener(listener: () -> Unit) {
        map?.setOnMapLoadedListener { listener() }
    }

    fun setOnLocationChangeListener(listener: (Location) -> Unit) {
        locationListener = listener
    }

    fun setOnMapClickListener(listener: ((Double, Double) -> Unit)?) {
        map?.setOnMapClickListener { latLng -> listener?.invoke(latLng.latitude, latLng.longitude) }
    }

    fun changeLatLng(lat: Double, lng: Double) {
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 16f))
    }

    /** Puts a marker at the place and opens its window; the earlier tapped marker is removed. */
    fun addMarker2(title: String?, lat: Double, lng: Double) {
        shownMarker?.remove()
        shownMarker = map?.addMarker(MarkerOptions().position(LatLng(lat, lng)).title(title))
        shownMarker?.showInfoWindow()
    }

    /** The device's last position the map reported, or null. */
    val lastKnownLocation: ILocation<*>?
        get() = lastLocation?.let { ILocation(it) }

    /** The tapped (or opened-for) place whose window is shown, or null. */
    val showInWindowMarkerLocation: ILocation<*>?
        get() {
            val marker = shownMarker ?: return null
            val location = Location("marker")
            location.latitude = marker.position.latitude
            location.longitude = marker.position.longitude
            return ILocation(location)
        }
}
