/*
 * Measures current network quality and reports it as a JSON object with level, networkType,
 * signalLevel and msg keys. reportNetworkStatus chooses a path from the connection state and type.
 * On Wi-Fi or with no connection it answers at once. On mobile data it registers a
 * SignalStrengthListener that fills the shared JSON, plus a SignalTimeoutTask that delivers the
 * result six seconds later and stops listening. In every filled result, signalLevel 1 means
 * normal, 2 weak and 0 none, matching the Chinese msg text. LoggingSignalListener and
 * listenSignalStrength only log strength changes, and readLevelByReflection supplies a level below
 * API 23.
 */
package app.network.signal

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.drarezo.log.MLog
import com.drarezo.util.NetworkUtils
import com.drarezo.util.NetworkUtils.NetworkType
import org.json.JSONException
import org.json.JSONObject

object SignalUtils {

    @Throws(JSONException::class)
    fun reportNetworkStatus(
        context: Context?,
        netCallback: (JSONObject) -> Unit
    ) {
        val json = JSONObject()
        // Without a context the callback receives an empty object immediately.
        if (context == null) {
            netCallback.invoke(json)
            return
        }
        val isConnected = NetworkUtils.isConnected(context)
        val networkType: NetworkType? = NetworkUtils.getNetworkType(context)
        MLog.i("networkType:$networkType")
        if (isConnected) {
            if (networkType == NetworkType.NETWORK_WIFI) {
                // calculateSignalLevel with 5 levels yields 0 to 4. Levels 3 and 4 give
                // signalLevel 1, levels 1 and 2 give 2, and level 0 gives 0.
                val wifiLevel: Int = wifiSignalLevel(context)
                json.put("level", wifiLevel.toString())
                json.put("networkType", "wifi")
                if (wifiLevel >= 3) {
                    json.put("signalLevel", 1)
                    json.put("msg", "网络正常")
                } else if (1 <= wifiLevel && 2 >= wifiLevel) {
                    json.put("signalLevel", 2)
                    json.put("msg", "弱网")
                } else {
                    json.put("signalLevel", 0)
                    json.put("msg", "无网")
                }
                netCallback.invoke(json)
            } else {
                //手机移动网络
                val tm =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val phoneListener = SignalStrengthListener(json)
                // From here the result is asynchronous: the callback runs only when the timeout
                // task fires, with whatever the listener last wrote, or with an empty object if no
                // strength update arrived.
                tm.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
                // The no-argument Handler binds to the calling thread's Looper, so this path needs
                // a thread that has one, and the timeout task runs on that thread.
                val handler = Handler()
                handler.postDelayed(
                    SignalTimeoutTask(
                        netCallback,
                        json,
                        tm,
                        phoneListener
                    ), 6000
                )
            }
        } else {
            json.put("level", 0)
            json.put("signalLevel", 0)
            json.put("networkType", "none")
            json.put("msg", "无网络")
            netCallback.invoke(json)
        }
        // On the mobile path this logs the object before the listener has filled it.
        MLog.i(json)
    }


    /**
     * Writes into the JSON owned by reportNetworkStatus; each update overwrites the same keys, so
     * the last update before the timeout wins.
     */
    class SignalStrengthListener(private val json: JSONObject) : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            if (signalStrength != null) {
                val level: Int =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MLog.i("signalStrength:" + signalStrength.level)
                        signalStrength.level
                    } else {
                        // Below API 23 the level is read by reflection, which gives 0 on failure
                        // and is then reported as no network.
                        readLevelByReflection(signalStrength)
                    }
                MLog.i("signalLevel$level")
                json.put("level", level.toString())
                json.put("networkType", "mobile")
                //等级3及以上为网络正常，1-2为弱网，其余为无网
                if (level >= 3) {
                    json.put("signalLevel", 1)
                    json.put("msg", "网络正常")
                } else if (1 <= level && 2 >= level) {
                    json.put("signalLevel", 2)
                    json.put("msg", "弱网")
                } else {
                    json.put("signalLevel", 0)
                    json.put("msg", "无网")
                }
            }
        }
    }

    class LoggingSignalListener : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onSignalStrengthsChanged(strength: SignalStrength?) {
            super.onSignalStrengthsChanged(strength)
            MLog.i("onSignalStrengthsChanged")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Logs only the first cell entry; the value is null when the list is empty.
                val cellLevel = strength?.cellSignalStrengths?.firstOrNull()?.level
                MLog.i("cellLevel:$cellLevel")
            }

            if (strength != null) {
                val level = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) strength.level else readLevelByReflection(strength)
                MLog.i("signalStrength:$level")
            }
        }
    }

    /**
     * Returns 0 for a null argument or for any reflection failure, after printing the stack trace.
     */
    private fun readLevelByReflection(ss: SignalStrength?): Int {
        if (ss == null) return 0
        return try {
            val m = ss.javaClass.getMethod("getLevel"); m.isAccessible = true
            m.invoke(ss) as Int
        } catch (e: Exception) { e.printStackTrace(); 0 }
    }

    fun listenSignalStrength(context: Context) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.listen(LoggingSignalListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    private class SignalTimeoutTask(
        private val netCallback: (JSONObject) -> Unit,
        private val json: JSONObject,
        private val tm: TelephonyManager,
        private val phoneListener: SignalStrengthListener
    ) : Runnable {
        override fun run() {
            // The callback runs before the listener is removed, and both happen on the handler's
            // thread.
            netCallback.invoke(json)
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE) //停止监听
        }
    }

    private fun wifiSignalLevel(context: Context): Int {
        //获取WifiManager
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        return WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
    }

    fun getPingHosts(test: Boolean): ArrayList<String> {
        val hosts = ArrayList<String>()
        // Each list has three hosts with the same first entry; only the other two differ between
        // test and production.
        if (test) {
            hosts.add("www.baidu.com")
            hosts.add("apiuat.example")
            hosts.add("mapsalessit.example")
        } else {
            hosts.add("www.baidu.com")
            hosts.add("apiprod.example")
            hosts.add("mapsales.example")
        }
        return hosts
    }

    /**
     * Bounds are inclusive: -85 gives 4, -90 gives 3, -115 gives 1 and -116 gives 0.
     */
    private fun rssiToLevel(rssi: Int): Int = when {
        rssi >= -85 -> 4
        rssi >= -95 -> 3
        rssi >= -105 -> 2
        rssi >= -115 -> 1
        else -> 0
    }
}
