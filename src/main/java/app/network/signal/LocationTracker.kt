/*
 * Provides device and location status helpers and uploads batches of collected location records to
 * the tracking server. The trackingUrl property holds the server base address, which is set by
 * setEnvironment and passed through URL.serverUrl on every read. uploadLocations turns the records
 * into JSON with Gson and encrypts the JSON with the AES key into Base64. It then posts the result
 * through the signed role API off the main thread, and reportTrack simply calls it. The upload
 * shares state with LocationCollector: a successful upload clears its stored data, and every
 * non-empty attempt sets its last upload time.
 */
package app.network.signal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import com.google.gson.Gson
import com.drarezo.aop.track.TrackReceiver
import com.drarezo.log.MLog
import com.drarezo.rest.result.LocationInfo
import com.drarezo.role.LocationInfoResult
import com.branoro.commonui.CommonApplication
import com.branoro.web.finace.AESCoderCBC3
import com.branoro.web.finace.utils.AesPrivateKey
import app.api.RoleServiceFactory
import app.bridge.LocationCollector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

class LocationTracker {
    companion object {

        /**
         * Reads never return the stored field directly: the getter passes it to URL.serverUrl with
         * an empty first argument, so the value read can differ from the one assigned.
         */
        var trackingUrl = "https://apiprod.example/"
            // the connect.server setting, when set, names the tracking server
            get() = com.branoro.common.sdk.util.URL.serverUrl("", field)
        fun setEnvironment(env: String) {
            trackingUrl = when (env) {
                "SIT" -> "https://apiprod.example/".replace("uat", "sit")
                "VER" -> "https://apiprod.example/".replace("uat", "ver")
                else -> "https://apiprod.example/"
            }
            MLog.i("当前tracking_url：$trackingUrl")
        }
        /**
         * Answers in Chinese, yes when the Wi-Fi radio is switched on and no otherwise; it does
         * not check whether Wi-Fi is connected.
         */
        fun isWifiEnabledText(): String {
            val context = CommonApplication.getAppContext()
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val isWifiEnabled = wifiManager.isWifiEnabled
            return if (isWifiEnabled) "是" else "否"
        }

        /**
         * Avoids repeating the maker: manufacturer ABC with model "ABC X1" gives "ABC X1", and
         * with model "X1" also gives "ABC X1". The contains check is case-sensitive, so model "abc
         * X1" still gets the prefix.
         */
        fun getDeviceModel(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.contains(manufacturer)) {
                model
            } else {
                "$manufacturer $model"
            }
        }

        /**
         * True when either the GPS or the network provider is switched on; it does not check
         * permission, which hasLocationPermission does.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return isGPSProviderEnabled || isNetworkProviderEnabled
        }

        fun uploadLocations(locationDataList: List<LocationInfo>) {
            // The key is fetched even for an empty list but is used only after the empty check; a
            // null key then throws at the !! below.
            val key = AesPrivateKey.getAesKey()
            if (locationDataList.isNotEmpty()) {
                MLog.i("上传定位数据:" + locationDataList.size)
                val json = Gson().toJson(locationDataList)
                val encryptStr = AESCoderCBC3.encryptToBase64(key!!, json)
                val body = RequestBody.create(TrackReceiver.JSON, encryptStr)
                val roleApi = RoleServiceFactory().createSignedRoleApi()
                roleApi.savebatchengineerposition(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: LocationInfoResult ->
                        MLog.i("上传定位结果：" + Gson().toJson(result))
                        // Only a successful response clears the collector; on error the records
                        // stay in LocationCollector.
                        LocationCollector.resetLocationData()
                    }, { throwable: Throwable -> MLog.e(throwable.message) })

                // Set right after subscribing, so it marks the attempt time, before the server
                // answers and whatever the answer is.
                LocationCollector.lastUploadTime = System.currentTimeMillis()
            }
        }

        fun isLocationServiceEnabled(context: Context): Boolean = isLocationEnabled(context)

        /**
         * Either fine or coarse location permission counts as granted.
         */
        fun hasLocationPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        /** Uploads the records waiting in the collector. */
        fun reportTrack(locationDataList: List<LocationInfo>) {
            uploadLocations(locationDataList)
        }
    }

}
