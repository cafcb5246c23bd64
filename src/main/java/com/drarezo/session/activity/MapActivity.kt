/*
 * Shows a map screen opened in one of two modes, picking a location or navigating to given
 * coordinates. The mode travels as an intent extra written by the companion starters and read
 * again when the options menu is built. In picking mode, the chosen point is returned to the
 * caller as the activity result. In navigating mode, the coordinates are handed to an external map
 * app, or to a Baidu web page if no app can open them.
 */
package com.drarezo.session.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.drarezo.location.McMapView
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.utils.ChinaMapShift

class MapActivity : McBaseActivity(){
    companion object {
        const val ACTION_LOCATION = 1
        const val ACTION_NAVIGATE = 2
        const val EXTRA_ACTION = "action"

        fun startLocation(context: Context) {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_ACTION, ACTION_LOCATION)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as a service or the application.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun startNavigation(context: Context, lat: Double, lng: Double) {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_ACTION, ACTION_NAVIGATE)
            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getActionBarTitle(): Int {
        return R.string.position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_session_activity_map)
        // The intent extras and any saved state are forwarded to the map view; onSaveInstanceState
        // below writes the view's state back into the bundle.
        findViewById<McMapView>(R.id.map)!!.onCreate(intent.extras, savedInstanceState)
        findViewById<McMapView>(R.id.map)!!.bindLifecycle(lifecycle)
        findViewById<McMapView>(R.id.map)!!.setOnLocationChangeListener {
            // Rebuilding the menu re-runs onCreateOptionsMenu, so the delivery item appears once a
            // location first becomes known.
            invalidateOptionsMenu()
        }
        findViewById<McMapView>(R.id.map)!!.setOnMapClickListener { lat, lng ->
            findViewById<McMapView>(R.id.map)!!.addMarker(getString(R.string.mc_title_location_now), lat, lng)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A missing extra defaults to location mode, so a plain start shows the delivery menu.
        if (intent.getIntExtra(EXTRA_ACTION, ACTION_LOCATION) == ACTION_LOCATION) {
            menuInflater.inflate(R.menu.delivery, menu)
        } else {
            menuInflater.inflate(R.menu.navigation, menu)
        }
        val item = menu.findItem(R.id.action_delivery)
        // The item may be absent from the inflated menu, so the null-safe call skips it there;
        // otherwise it is hidden until a last known location exists.
        item?.isVisible = findViewById<McMapView>(R.id.map)!!.lastKnownLocation != null
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delivery) {
            clickDelivery()
            return true
        } else if (item.itemId == R.id.action_navigation) {
            clickNavigator()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<McMapView>(R.id.map)!!.onSaveInstanceState(outState)
    }

    private fun clickDelivery() {
        // A marker from a map tap wins over the device's last known location; if both are null,
        // nothing is returned and the screen stays open.
        val location = findViewById<McMapView>(R.id.map)!!.showInWindowMarkerLocation
                ?: findViewById<McMapView>(R.id.map)!!.lastKnownLocation
        if (location != null) {
            val intent = Intent()
            intent.putExtra("latitude", location.latitude)
            intent.putExtra("longitude", location.longitude)
            intent.putExtra("address", location.address)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun clickNavigator() {
        // Without these extras both values are NaN, and the geo URI is built from them as they
        // are.
        val lat = intent.getDoubleExtra("lat", Double.NaN)
        val lng = intent.getDoubleExtra("lng", Double.NaN)
        try {
            //调起系统地图
            val mUri = Uri.parse("geo:" + lat + "," + lng)
            val mIntent = Intent(Intent.ACTION_VIEW, mUri)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mIntent)
        } catch (e: ActivityNotFoundException) {
            //调起百度地图
            val location = ChinaMapShift.bd_encrypt(ChinaMapShift.Location(lat, lng))
            val uri = Uri.parse("http://api.map.baidu.com/marker?location=" + location.lng + "," + location.lat + "&title=position&content=MyPosition&output=html&src=example_app")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

}
