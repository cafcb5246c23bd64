package app.network.signal

import com.amap.api.location.AMapLocation
import com.drarezo.location.ILocation
import com.huawei.hms.location.HWLocation
import org.json.JSONObject

/**
 * The fields a location answer carries beyond coordinates and address, per location SDK.
 */
object LocationExtras {

    /** The same object, under the name callers use. */
    @JvmStatic
    val extras: LocationExtras
        get() = this

    fun putAmapExtras(json: JSONObject, location: ILocation<*>) {
        json.put("speed", location.speed.toDouble())
        json.put("adCode", location.adCode)
        json.put("country", location.country)
        json.put("road", location.road)
        json.put("locationType", location.locationType)
        val raw = location.location
        if (raw is AMapLocation) {
            json.put("accuracy", raw.accuracy.toDouble())
            json.put("poiName", raw.poiName)
            json.put("streetNum", raw.streetNum)
            json.put("floor", raw.floor)
            json.put("coordType", raw.coordType)
            json.put("provider", raw.provider)
        }
    }

    fun putHuaweiExtras(json: JSONObject, location: HWLocation) {
        json.put("countryName", location.countryName)
        json.put("postalCode", location.postalCode)
        json.put("coordType", "GCJ02")
        json.put("provider", "hms")
    }
}
