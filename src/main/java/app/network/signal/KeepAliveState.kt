package app.network.signal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.branoro.commonui.CommonApplication
import com.drarezo.log.MLog
import com.drarezo.loctrace.LocationTrackHelper
import org.json.JSONObject

/**
 * The state of continuous location (keep-alive): the result code of the last fix and the device
 * facts each location answer carries (notifications, Wi-Fi, location permission, model).
 */
object KeepAliveState {

    /** No fix was tried yet. */
    const val STATUS_DEFAULT = -100

    @Volatile
    var status: Int = STATUS_DEFAULT
        private set

    @Volatile
    var lastResult: JSONObject? = null
        private set

    /** Adds the device facts to a location answer. */
    @JvmStatic
    fun addCommonFields(json: JSONObject) {
        val context: Context = CommonApplication.getAppContext()
        json.put("notificationEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled())
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        json.put("wifiEnabled", wifi != null && wifi.isWifiEnabled)
        json.put("locationPermission", ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        json.put("phoneModel", Build.MANUFACTURER + " " + Build.MODEL)
        json.put("osVersion", Build.VERSION.RELEASE)
    }

    /** The device settings that continuous location rests on. */
    @JvmField
    val state = DeviceState()

    class DeviceState {
        fun isNotificationEnabled(context: Context): Boolean =
            NotificationManagerCompat.from(context).areNotificationsEnabled()

        /** Opens the system page of the app's notifications. */
        fun openNotificationSettings(context: Context) {
            context.startActivity(android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName))
        }

        fun isWifiEnabled(context: Context): Boolean =
            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.isWifiEnabled == true

        /** Whether location may run with no screen open (before Android 10, location permission itself). */
        fun isBackgroundLocationEnabled(): Boolean {
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                Manifest.permission.ACCESS_BACKGROUND_LOCATION else Manifest.permission.ACCESS_FINE_LOCATION
            return ContextCompat.checkSelfPermission(CommonApplication.getAppContext(), permission) ==
                PackageManager.PERMISSION_GRANTED
        }
    }

    /** Keeps the result of the last fix (0 is a good fix, anything else its error code). */
    @JvmStatic
    fun reportLocationResult(code: Int, json: JSONObject) {
        status = code
        lastResult = json
        MLog.i("keep-alive location result $code: $json")
    }
    /** The same object, under the name the tracking helper and the location plug-in use. */
    @JvmStatic
    val instance: KeepAliveState
        get() = this

    /** The code of the last fix while the trace runs (a result was saved since it started), else the default. */
    fun getState(): Int =
        if (LocationTrackHelper.getInstance(CommonApplication.getAppContext()).isTrackCommitted()) status else STATUS_DEFAULT

    fun getRunningState(): Int = 0

    /** The error code of a denied location permission. */
    fun getPermissionErrorCode(): Int = 12

    fun fillBaseInfo(json: JSONObject) {
        addCommonFields(json)
    }

    fun fillErrorInfo(code: Int, json: JSONObject) {
        json.put("errorCode", code)
        reportLocationResult(code, json)
    }

    fun putKeepAliveInfo(json: JSONObject) {
        addCommonFields(json)
        json.put("isKeepLocationAlive", status == getRunningState())
    }

    fun putStateInfo(state: Int, json: JSONObject) {
        json.put("state", state)
        lastResult?.let { json.put("lastResult", it) }
    }
}
