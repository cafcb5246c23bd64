package app.network.signal

import com.amap.api.location.AMapLocation
import com.drarezo.location.ILocation
import com.huawei.hms.location.HWLocation
import android.os.Build
import com.drarezo.muc.api.MucSdk
import com.drarezo.rest.result.LocationInfo
import com.huawei.hms.location.LocationUtils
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
    /**
     * A tracking record of the signed-in user: the fix (or 0, 0 with the error code as its status
     * and the error as attribute2) and the permission state as attribute1, with the device facts.
     */
    @JvmStatic
    fun createLocationInfo(latitude: Double, longitude: Double, permissionStatus: String?, errorCode: Int,
                           errorInfo: String?, address: String?): LocationInfo = LocationInfo().apply {
        engineerCode = if (MucSdk.isSdkInitialized()) MucSdk.curUserInfo()?.employeeNumber else null
        engineerTel = if (MucSdk.isSdkInitialized()) MucSdk.uid() else null
        this.latitude = if (errorCode == 0) latitude.toString() else ""
        this.longitude = if (errorCode == 0) longitude.toString() else ""
        status = errorCode.toString()
        attribute1 = permissionStatus
        attribute2 = if (errorCode == 0) "" else errorInfo
        this.errorInfo = errorInfo
        this.address = address
        collectTime = System.currentTimeMillis()
        wifi = LocationTracker.isWifiEnabledText()
        os = "android"
        phoneModel = LocationTracker.getDeviceModel()
        osVersion = Build.VERSION.RELEASE
    }

    @JvmStatic
    fun fromLocation(permissionStatus: String?, location: ILocation<*>): LocationInfo =
        createLocationInfo(location.latitude, location.longitude, permissionStatus, location.errorCode,
            location.errorInfo, location.address).apply {
            province = location.province
            city = location.city
            cityCode = location.cityCode
            district = location.district
            street = location.street
            locationType = location.locationType.toString()
            locationDetail = location.locationDetail
        }

    /** HMS fixes are WGS84; the record carries GCJ-02, as the Huawei location answer does. */
    @JvmStatic
    fun fromHwLocation(permissionStatus: String?, location: HWLocation): LocationInfo {
        val coord = LocationUtils.convertCoord(location.latitude, location.longitude, 1)
        return createLocationInfo(coord.latitude, coord.longitude, permissionStatus, 0, "",
            location.state + location.city + location.county + location.street).apply {
            country = location.countryName
            province = location.state
            city = location.city
            district = location.county
            street = location.street
            postalCode = location.postalCode
            provider = "hms"
            coordinateType = "GCJ02"
        }
    }
}
