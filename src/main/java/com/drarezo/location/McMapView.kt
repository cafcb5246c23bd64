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
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.autonavi.amap.mapcore.Inner_3dMap_location
import com.drarezo.log.MLog

/**
 * The app's map (AMap): shows the device's position, the place it was opened for (extras "lat"
 * and "lng") and the markers added by taps. The AMap view is made in onCreate and follows the
 * screen's lifecycle once bindLifecycle is called. Each place it gives carries its address: a fix
 * the one the map's location service found, a tapped place the one AMap's reverse geocoding finds.
 */
class McMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var mapView: MapView? = null
    private var map: AMap? = null
    private var lastLocation: Location? = null
    private var shownMarker: Marker? = null
    private var shownAddress: String? = null
    private var locationListener: ((Location) -> Unit)? = null

    fun onCreate(extras: Bundle?, savedInstanceState: Bundle?) {
        val view = MapView(context)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        view.onCreate(savedInstanceState)
        mapView = view
        val aMap = view.map
        map = aMap
        aMap.myLocationStyle = MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
        aMap.isMyLocationEnabled = true
        aMap.setOnMyLocationChangeListener { location ->
            if (lastLocation == null && shownMarker == null) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(location.latitude, location.longitude)))
            }
            lastLocation = location
            locationListener?.invoke(location)
        }
        val lat = extras?.getDouble("lat", Double.NaN) ?: Double.NaN
        val lng = extras?.getDouble("lng", Double.NaN) ?: Double.NaN
        if (!lat.isNaN() && !lng.isNaN()) {
            addMarker(null, lat, lng)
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
    fun addMarker(title: String?, lat: Double, lng: Double) {
        shownMarker?.remove()
        shownMarker = map?.addMarker(MarkerOptions().position(LatLng(lat, lng)).title(title))
        shownMarker?.showInfoWindow()
        shownAddress = null
        val marker = shownMarker ?: return
        try {
            ServiceSettings.updatePrivacyShow(context, true, true)
            ServiceSettings.updatePrivacyAgree(context, true)
            val search = GeocodeSearch(context)
            search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    if (marker == shownMarker && rCode == AMapException.CODE_AMAP_SUCCESS) {
                        shownAddress = result?.regeocodeAddress?.formatAddress
                    }
                }

                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
            })
            search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(lat, lng), 200f, GeocodeSearch.AMAP))
        } catch (e: AMapException) {
            MLog.e(e)
        }
    }

    /** A place and its address. */
    private class Place(location: Location, override val address: String?) : ILocation<Location>(location)

    /** The device's last position the map reported, or null. */
    val lastKnownLocation: ILocation<*>?
        get() = lastLocation?.let { Place(it, (it as? Inner_3dMap_location)?.address) }

    /** The tapped (or opened-for) place whose window is shown, or null. */
    val showInWindowMarkerLocation: ILocation<*>?
        get() {
            val marker = shownMarker ?: return null
            val location = Location("marker")
            location.latitude = marker.position.latitude
            location.longitude = marker.position.longitude
            return Place(location, shownAddress)
        }
}
