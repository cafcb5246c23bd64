/*
 * Logs each location-availability update as Gson JSON before passing it to the base callback;
 * location results go to the base class without logging, and the class stays open for subclassing.
 */
package app.location

import com.google.gson.Gson
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult
import com.drarezo.log.MLog

open class LocationCallbackLogger : LocationCallback() {
    override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
        MLog.i("onLocationAvailability=" + Gson().toJson(locationAvailability))
        super.onLocationAvailability(locationAvailability)
    }

    override fun onLocationResult(locationResult: LocationResult?) {
        super.onLocationResult(locationResult)
    }
}
