package app.bridge

import android.text.TextUtils
import com.google.gson.Gson
import com.huawei.hms.location.HWLocation
import com.huawei.hms.location.LocationUtils
import com.drarezo.location.ILocation
import com.drarezo.log.MLog
import com.drarezo.rest.result.LocationInfo
import com.drarezo.util.TimeUtil
import com.branoro.bean.ConfigBean
import com.branoro.bean.HWLocationBean
import app.network.signal.KeepAliveState
import app.network.signal.LocationExtras
import org.json.JSONException
import org.json.JSONObject

object LocationCollector {
    var lastUploadTime: Long = 0

    var normalIntervalSeconds: Int = 60

    var minIntervalSeconds: Int = 30

    /**
     * Default is 180000 ms, that is 3 min, independent of normalIntervalSeconds (60).
     */
    var normalIntervalMillis: Long = 180000

    var lastSwitchTime: Long = 0

    var boostIntervalSeconds: Int = 0

    var boostIntervalMillis: Long = 0

    var isLocationEnabled: Boolean = false

    var isBackgroundEnabled: Boolean = false

    var isAutoUploadEnabled: Boolean = false

    var isCollecting: Boolean = false

    var isTrackingEnabled: Boolean = false

    var lastHuaweiLocation: HWLocation? = null

    var lastAmapLocation: ILocation<*>? = null

    var lastAutoLocationTime: Long = 0

    var lastManualLocationTime: Long = 0

    var maxCacheSize: Int = 100

    var locationCache = mutableListOf<LocationInfo>()

    var serverUrl = ""

    var baseUrl = ""

     /**
      * Always returns a JSON object: a null location or a JSONException gives errorCode -1, and
      * every outcome is reported via KeepAliveState.
      */
     private fun buildAmapLocationJson(location: ILocation<*>?): JSONObject {
         return JSONObject().apply {
             try {
                 if (location == null) {
                     put("errorCode", -1)
                     put("errorInfo", "amap error location is null")
                     KeepAliveState.addCommonFields(this)
                     KeepAliveState.reportLocationResult(-1, this)
                     return@apply
                 }

                 if (location.errorCode == 0) {
                     put("errorCode", location.errorCode)
                     put("errorInfo", "")
                     put("longitude", location.longitude)
                     put("latitude", location.latitude)
                     put("address", location.address)
                     put("province", location.province)
                     put("city", location.city)
                     put("citycode", location.cityCode)
                     put("district", location.district)
                     put("street", location.street)
                     put("sourceSdk", "amap")
                     put("time", location.time)
                     KeepAliveState.addCommonFields(this)
                     KeepAliveState.reportLocationResult(location.errorCode, this)
                     // Extras are added only on success, after the result is reported, so they are
                     // not part of the reported payload.
                     LocationExtras.extras.putAmapExtras(
                         this,
                         location
                     )
                 } else {
                     put("getLocationType", location.locationType)
                     put("errorInfo", location.errorInfo)
                     put("errorCode", location.errorCode)
                     put("getLocationDetail", location.locationDetail)
                     KeepAliveState.addCommonFields(this)
                     KeepAliveState.reportLocationResult(location.errorCode, this)
                 }
             } catch (e: JSONException) {
                 put("errorCode", -1)
                 put("errorInfo", "定位未知异常:" + e.message)
                 KeepAliveState.addCommonFields(this)
                 KeepAliveState.reportLocationResult(-1, this)
                 MLog.e(e.message.toString())
             }
         }
     }

   private fun buildHuaweiLocationJson(location: HWLocation?): JSONObject {
        return JSONObject().apply {
            if (location == null) {
                put("errorCode", -1)
                put("errorInfo", "huawei error location is null")
                KeepAliveState.addCommonFields(this)
                KeepAliveState.reportLocationResult(-1, this)
                return@apply
            }

            // The final argument 1 selects the conversion type of LocationUtils.convertCoord; the
            // converted coordinates are published, not the raw ones.
            val coord = LocationUtils.convertCoord(location.latitude, location.longitude, 1)
            put("errorCode", 0)
            put("errorInfo", "")
            put("latitude", coord.latitude)
            put("longitude", coord.longitude)
            put(
                "address",
                location.state + location.city + location.county + location.street
            )
            put("country", location.countryName)
            put("province", location.state)
            put("city", location.city)
            put("citycode", location.postalCode)
            put("district", location.county)
            put("street", location.street)
            put("time", location.time)
            put("sourceSdk", "huaweimap")
            KeepAliveState.addCommonFields(this)
            KeepAliveState.reportLocationResult(0, this)
            LocationExtras.extras.putHuaweiExtras(
                this,
                location
            )
        }
    }

    private fun getActiveIntervalMillis(): Long {
        // Boost applies only while lastSwitchTime is in the future.
        return if (System.currentTimeMillis() - lastSwitchTime < 0) {
            boostIntervalMillis
        } else {
            normalIntervalMillis
        }
    }

    fun shouldUploadNow(): Boolean {
        val intervalMillis = getActiveIntervalMillis()
        // Uploads up to half the current interval early. With normal values: 180000 − 60·1000/2 =
        // 150000 ms.
        val offsetMillis = getCurrentIntervalSeconds() * 1000 / 2
        val elapsed = System.currentTimeMillis() - lastUploadTime
        val shouldUpload = elapsed >= intervalMillis - offsetMillis
        if (shouldUpload) {
            MLog.i("触发上传定位时间点:" + TimeUtil.formatDateToYMDHMS(System.currentTimeMillis()))
        }
        return shouldUpload
    }

    /**
     * An entry whose collectTime already exists is dropped before any timestamp is updated. The
     * cache is not limited by maxCacheSize here and is persisted whole on every add.
     */
    fun addLocationData(locationData: LocationInfo, alwaysManual: Boolean = false) {
        // 重复数据丢弃
        val dropList = mutableListOf<LocationInfo>()
        locationCache.forEach {
            if (it.collectTime == locationData.collectTime) {
                dropList.add(it)
            }
        }
        if(dropList.isNotEmpty()){
            MLog.i("丢弃时间戳重复数据:" + TimeUtil.formatDateToYMDHMS(locationData.collectTime))
            return
        }
        if (alwaysManual) {
            lastManualLocationTime = System.currentTimeMillis()
        } else {
            lastAutoLocationTime = System.currentTimeMillis()
        }
        MLog.i("添加定位数据:" + TimeUtil.formatDateToYMDHMS(locationData.collectTime))
        locationCache.add(locationData)
        val json = Gson().toJson(locationCache)
        ConfigBean.getInstance().config("LocationData", json, true)
    }

    fun resetLocationData() {
        // Marks the time of the last upload, so shouldUploadNow measures from this reset.
        lastUploadTime = System.currentTimeMillis()
        //重置
        locationCache.clear()
        ConfigBean.getInstance().config("LocationData", "", true)
        MLog.i("重置定位数据")
    }

    fun getCachedLocations(): List<LocationInfo> {
        // Reads the persisted copy, not locationCache. An empty value gives an empty list.
        val json = ConfigBean.getInstance().get("LocationData", null, true)
        if (!TextUtils.isEmpty(json)) {
            return Gson().fromJson(json, Array<LocationInfo>::class.java).toList()
        }
        return mutableListOf()
    }

    fun getCurrentLocationJson(): JSONObject {
        val cachedAmap = lastAmapLocation
        // Huawei is preferred when configured. Otherwise amap is used if cached, else Huawei,
        // which yields the null error when nothing is cached.
        return if (HWLocationBean.isNeedHmLocation()) {
            buildHuaweiLocationJson(lastHuaweiLocation)
        } else if (cachedAmap != null) {
            buildAmapLocationJson(cachedAmap)
        } else {
            buildHuaweiLocationJson(lastHuaweiLocation)
        }
    }

    fun getCurrentIntervalSeconds(): Int {
        // 未到切换时间时使用 boost 间隔，否则使用常规间隔
        return if (System.currentTimeMillis() - lastSwitchTime < 0) {
            boostIntervalSeconds
        } else {
            normalIntervalSeconds
        }
    }
    /** The HMS request priority (LocationRequest.PRIORITY_*), set by the location plug-in. */
    var locationPriority: Int = 100

    /** The same object, under the name the tracking helper uses. */
    @JvmStatic
    val instance: LocationCollector
        get() = this

    // The plug-in's settings, as the tracking helper reads them.
    fun isOnlyLocation(): Boolean = isAutoUploadEnabled

    fun isSilentMusicDisabled(): Boolean = isLocationEnabled

    fun isHideNotification(): Boolean = isBackgroundEnabled

    fun isShowAddressInNotification(): Boolean = isCollecting

    fun needRequestIgnoreBattery(): Boolean = isTrackingEnabled

    /** The end of the work time ("HH:mm"), "" when none was set. */
    fun getEndWorkTime(): String = baseUrl

    fun getInterval(): Int = getCurrentIntervalSeconds()

    fun getMinCollectInterval(): Int = minIntervalSeconds

    fun getPriority(): Int = locationPriority

    fun getLastCollectTime(): Long = lastAutoLocationTime

    fun getLocationJson(): JSONObject = getCurrentLocationJson()

    /** The records waiting to be uploaded. */
    fun getReportData(): List<LocationInfo> = ArrayList(locationCache)

    fun isForceReport(): Boolean = shouldUploadNow()

    fun updateLocation(location: ILocation<*>?) {
        lastAmapLocation = location
    }

    fun updateHwLocation(location: HWLocation?) {
        lastHuaweiLocation = location
    }

    /** The settings the location plug-in writes, under its names. */
    object UploadPrefs {
        var autoUploadEnabled by LocationCollector::isAutoUploadEnabled
        var locationEnabled by LocationCollector::isLocationEnabled
        var backgroundEnabled by LocationCollector::isBackgroundEnabled
        var collecting by LocationCollector::isCollecting
        var trackingEnabled by LocationCollector::isTrackingEnabled
        var minIntervalSeconds by LocationCollector::minIntervalSeconds
        var priority by LocationCollector::locationPriority
        var normalIntervalSeconds by LocationCollector::normalIntervalSeconds
        var normalIntervalMillis by LocationCollector::normalIntervalMillis
        var lastSwitchTime by LocationCollector::lastSwitchTime
        var boostIntervalSeconds by LocationCollector::boostIntervalSeconds
        var boostIntervalMillis by LocationCollector::boostIntervalMillis
        var serverUrl by LocationCollector::serverUrl
        var baseUrl by LocationCollector::baseUrl
        val lastHuaweiLocation: HWLocation?
            get() = LocationCollector.lastHuaweiLocation
        val lastAmapLocation: ILocation<*>?
            get() = LocationCollector.lastAmapLocation
        val currentLocationJson: JSONObject
            get() = LocationCollector.getCurrentLocationJson()
    }
}
