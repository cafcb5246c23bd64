/*
 * Exposes Wi-Fi operations to a Cordova web page: scanning for networks, reporting the current
 * connection, opening the system Wi-Fi settings and joining a network by SSID and password.
 * execute dispatches each action, and the scan and connect actions store their callback context to
 * be answered later. Scan results arrive through a broadcast receiver. Connect outcomes arrive
 * through one of three routes chosen by API level: a per-request network callback from Q, the
 * default-network callback from N, or the network-state broadcast below N. A scan request keeps
 * its callback open and schedules another scan five seconds after each result set, so the page
 * receives a repeating stream until onDestroy cancels it.
 */
package com.branoro.web.plugin

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.provider.Settings

import com.drarezo.log.MLog

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * description ：Wifi操作插件
 */
class WifiPlugin : CordovaPlugin() {
    /**
     * Callback of the connect request still waiting for an outcome. Each path that answers it sets
     * it back to null, so one request gets one reply. Only the latest request is kept: a second
     * connectWifi replaces it.
     */
    private var connectCallbackContext: CallbackContext? = null
    // The SSID the pending connect asks for
    private var connectSsid: String? = null
    /**
     * Kept open with keepCallback, so every scan result list and every Wi-Fi-disabled notice goes
     * to the same page callback. Each getWifiList call replaces it.
     */
    private var scanCallbackContext: CallbackContext? = null
    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var wifiReceiver: BroadcastReceiver

    /**
     * Created and registered only on API N and above, and left uninitialized on older versions,
     * which is why every use sits behind the same SDK check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private lateinit var networkCallback: NetworkCallback

    /**
     * The managers must be fetched before initWifiReceiver runs, because the receiver's
     * initializer reads wifiManager.connectionInfo as soon as it is built.
     */
    override fun pluginInitialize() {
        super.pluginInitialize()

        cordova.activity.apply {
            wifiManager =
                application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            connectivityManager =
                application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // From N, the default-network callback reports connect outcomes in place of the
            // NETWORK_STATE_CHANGED broadcast, which is subscribed only below N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                networkCallback = NetworkCallback()
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            }

            initWifiReceiver()
        }
    }

    private fun initWifiReceiver() {
        val filter = IntentFilter()
        // wifi 列表回调广播
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)

        // Network-state broadcasts are wanted only where the default-network callback is not
        // registered, so below Q exactly one of the two answers a pending connect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // wifi 连接回调广播
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        }

        // wifi状态改变广播
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)

        wifiReceiver = object : BroadcastReceiver() {
            // Evaluated once, when the receiver is built. If connection info exists at startup it
            // is true, and then DISCONNECTED broadcasts never fail a pending connect.
            var ignoreDisconnect = wifiManager.connectionInfo != null
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                        val array = JSONArray()
                        try {
                            // scanResults may be null, and the loop may throw. Either way an
                            // array, possibly empty, is still sent below, so the page gets a reply
                            // for each broadcast.
                            wifiManager.scanResults?.run {
                                // distinctBy keeps the first result for each SSID. Three access
                                // points all named "Office" collapse into one entry, carrying the
                                // BSSID of the first one seen.
                                distinctBy { it.SSID }.forEach {
                                    val temp = JSONObject()
                                    temp.put("SSID", it.SSID)
                                    temp.put("BSSID", it.BSSID)
                                    temp.put("capabilities", it.capabilities)
                                    array.put(temp)
                                }
                            }
                        } catch (e: Exception) {
                            MLog.e("getScanResults error: ${e.message}")
                        }

                        val result = PluginResult(PluginResult.Status.OK, array)
                        result.keepCallback = true
                        scanCallbackContext?.sendPluginResult(result)
                        // Removing the runnable before posting it keeps at most one rescan
                        // pending. Each result set schedules the next startScan 5000 ms later,
                        // forming a scan loop.
                        webView.view.apply {
                            removeCallbacks(runnable)
                            postDelayed(runnable, 5000)
                        }
                    }

                    WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                        val info: NetworkInfo? =
                            intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
                        // The pending connect callback is answered at most once: it is cleared
                        // after success or error, so later broadcasts for the same network are
                        // dropped. A connect to any network but the requested one fails it.
                        if (info?.state == NetworkInfo.State.DISCONNECTED && !ignoreDisconnect) {
                            connectCallbackContext?.error("Connect failed")
                            connectCallbackContext = null
                        } else if (info?.state == NetworkInfo.State.CONNECTED) {
                            if (isConnected(wifiManager, connectSsid ?: "")) {
                                connectCallbackContext?.success()
                            } else {
                                connectCallbackContext?.error("Connect failed")
                            }
                            connectCallbackContext = null
                        }
                    }

                    WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                        // A broadcast without the state extra counts as disabled and is reported
                        // as an error. The other states, such as enabling or disabling, are
                        // ignored.
                        when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)) {
                            WifiManager.WIFI_STATE_DISABLED -> {
                                // Sent with keepCallback, so the page's scan callback stays open
                                // after the error. The payload is the numeric code
                                // ERROR_WIFI_DISABLE.
                                val result = PluginResult(PluginResult.Status.ERROR, ERROR_WIFI_DISABLE)
                                result.keepCallback = true
                                scanCallbackContext?.sendPluginResult(result)
                            }

                            WifiManager.WIFI_STATE_ENABLED -> {
                                MLog.i("系统开启wifi")
                            }
                        }


                    }

                }
            }

        }
        // Registered on the web view's context; onDestroy unregisters it from the same context.
        webView.context.registerReceiver(wifiReceiver, filter)
    }

    /**
     * A branch that returns true marks the action as handled. Any action that does not return
     * inside the when statement reaches super.execute.
     */
    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        when (action) {
            ACTION_GET_WIFI_LIST -> {
                // Asks to switch Wi-Fi on, then reads the state again. If it is still off, the
                // error is sent instead of scanning.
                if (!wifiManager.isWifiEnabled) {
                    wifiManager.isWifiEnabled = true
                }
                if (wifiManager.isWifiEnabled) {
                    scanCallbackContext = callbackContext
                    // Starts the first scan directly; later scans come from the receiver's delayed
                    // reposts of the same runnable.
                    runnable.run()
                } else {
                    val result = PluginResult(PluginResult.Status.ERROR, ERROR_WIFI_DISABLE)
                    result.keepCallback = true
                    callbackContext?.sendPluginResult(result)
                }
                return true
            }

            ACTION_GET_CONNECTED_WIFI -> {
                if (wifiManager.isWifiEnabled) {
                    // Null connection info produces the error reply. SSID and BSSID are passed on
                    // exactly as the platform reports them, so the SSID may keep its surrounding
                    // quotes.
                    wifiManager.connectionInfo?.run {
                        callbackContext?.success(JSONObject().apply {
                            put("SSID", ssid)
                            put("BSSID", bssid)
                        })
                    } ?: callbackContext?.error("Can not get wifiInfo")

                } else {
                    callbackContext?.error("Wifi is disable")
                }
            }

            ACTION_APP_WIFI_SETTINGS -> {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                cordova.activity.startActivity(intent)
                return true
            }

            ACTION_CONNECT_WIFI -> {
                // Only the first argument is read. It is an object with SSID, an optional password
                // and, for the path below Q, a numeric type.
                val params = args?.optJSONObject(0)

                if (params != null) {
                    if (!params.has("SSID")) {
                        callbackContext?.error("SSID can not be null")
                        return true
                    }
                    val ssid = params.optString("SSID")

                    // 是否已连接
                    if (isConnected(wifiManager, ssid)) {
                        // The device is already on the requested network, so the reply goes out at
                        // once without storing the callback or touching saved networks.
                        callbackContext?.success()
                        return true
                    }

                    // Stored before any connect path starts, because every later outcome is read
                    // from connectCallbackContext. connectSsid feeds the broadcast check used
                    // below N.
                    connectCallbackContext = callbackContext
                    connectSsid = ssid

                    val password = params.optString("password")
                    // From Q the connection goes through a network request with a
                    // WifiNetworkSpecifier. The password is always set as a WPA2 passphrase,
                    // whatever the type field holds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val specifier: WifiNetworkSpecifier = WifiNetworkSpecifier.Builder()
                            .setSsid(params.optString("SSID"))
                            .setWpa2Passphrase(password)
                            .build()
                        val request: NetworkRequest = NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .setNetworkSpecifier(specifier)
                            .build()
                        val cm: ConnectivityManager =
                            cordova.activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                                    as ConnectivityManager
                        // onAvailable answers success and onUnavailable answers error. Both set
                        // the stored callback to null, so a later event cannot reply a second
                        // time.
                        cm.requestNetwork(
                            request,
                            object : ConnectivityManager.NetworkCallback() {
                                override fun onAvailable(network: Network) {
                                    connectCallbackContext?.success()
                                    connectCallbackContext = null
                                }

                                override fun onUnavailable() {
                                    connectCallbackContext?.error("Connect failed")
                                    connectCallbackContext = null
                                }
                            }
                        )
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Hands the requested SSID to the default-network callback, so its
                            // onAvailable can compare it with the network the device actually
                            // joins.
                            networkCallback.wifiInfo = params
                        }

                        // If a saved configuration has the same quoted SSID, it is enabled as it
                        // is, with its stored security settings. Otherwise a new configuration is
                        // built from the password and type, then added and enabled.
                        isExists(wifiManager, ssid)?.run {
                            wifiManager.enableNetwork(networkId, true)
                        } ?: run {
                            // A missing or unknown type makes createWifiInfo return null, which
                            // fails the pending connect.
                            val configuration = createWifiInfo(ssid, password, params.optInt("type"))
                            if (configuration == null) {
                                connectCallbackContext?.error("Connect failed")
                                connectCallbackContext = null
                                return true
                            }
                            val networkId = wifiManager.addNetwork(configuration)
                            wifiManager.enableNetwork(networkId, true)
                        }

                    }

                } else {
                    callbackContext?.error("Params can not be null")
                }

                return true
            }
        }
        return super.execute(action, args, callbackContext)
    }

    /**
     * Builds a legacy WifiConfiguration for the type codes 1 to 4 from the companion object. SSID
     * and passwords are wrapped in double quotes. Any other code returns null, including 5 and the
     * 0 that optInt gives when type is missing.
     */
    private fun createWifiInfo(ssid: String, password: String, wifiCipherType: Int): WifiConfiguration? {
        return WifiConfiguration().apply {
            // Every bit set is cleared before the chosen branch sets its own bits, so each branch
            // fully defines what is allowed.
            allowedAuthAlgorithms.clear()
            allowedGroupCiphers.clear()
            allowedKeyManagement.clear()
            allowedPairwiseCiphers.clear()
            allowedProtocols.clear()
            // 指定对应的SSID
            SSID = "\"$ssid\""
            when (wifiCipherType) {
                // The WPA branch allows only TKIP under the WPA protocol, while the WPA2 branch
                // below allows both TKIP and CCMP under RSN.
                TYPE_WIFI_CIPHER_WPA -> {
                    preSharedKey = "\"$password\""
                    hiddenSSID = true
                    allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                    status = WifiConfiguration.Status.ENABLED
                }

                TYPE_WIFI_CIPHER_WPA2 -> {
                    preSharedKey = "\"$password\""
                    allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    status = WifiConfiguration.Status.ENABLED
                }

                TYPE_WIFI_CIPHER_WEP -> {
                    // The WEP key goes in slot 0, and wepTxKeyIndex 0 selects it. It uses
                    // shared-key authentication with key management NONE.
                    wepKeys[0] = "\"$password\""
                    hiddenSSID = true
                    allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    wepTxKeyIndex = 0
                }

                // An open network: key management NONE and no passphrase.
                TYPE_WIFI_CIPHER_NOPASS -> {
                    wepKeys[0] = ""
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    wepTxKeyIndex = 0
                }

                else -> return null
            }
        }
    }

    /**
     * Stops the scan loop, the receiver and the default-network callback, in that order. A throw
     * from one step skips the steps after it and is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            webView.view.removeCallbacks(runnable)
            webView.context.unregisterReceiver(wifiReceiver)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
        }catch (t:Throwable){
            MLog.e(t)
        }
    }

    /**
     * Returns the first saved configuration whose SSID equals the name wrapped in quotes, or null
     * if none matches.
     */
    private fun isExists(wifiManager: WifiManager, ssid: String): WifiConfiguration? {
        return wifiManager.configuredNetworks.find {
            it.SSID == "\"$ssid\""
        }
    }

    /**
     * The platform reports UTF-8 SSIDs in double quotes, so a request for Home must match "Home"
     * with its quotes. Null connection info gives false.
     */
    private fun isConnected(wifiManager: WifiManager, ssid: String): Boolean {
        val info = wifiManager.connectionInfo
        return info?.ssid == "\"$ssid\""
    }

    /**
     * One shared instance, used by execute for the first scan and by the receiver for
     * rescheduling, so removeCallbacks cancels exactly what was posted.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            wifiManager?.startScan()
        }
    }

    /**
     * The ACTION strings are the names the page passes to execute. The TYPE codes are the numeric
     * type values that createWifiInfo reads.
     */
    companion object {
        const val ACTION_GET_WIFI_LIST = "getWifiList"
        const val ACTION_GET_CONNECTED_WIFI = "getConnectedWifi"
        const val ACTION_CONNECT_WIFI = "connectWifi"
        const val ACTION_APP_WIFI_SETTINGS = "appWifiSettings"

        const val ERROR_WIFI_DISABLE = 1

        const val TYPE_WIFI_CIPHER_WEP = 1
        const val TYPE_WIFI_CIPHER_WPA = 2
        const val TYPE_WIFI_CIPHER_WPA2 = 3
        const val TYPE_WIFI_CIPHER_NOPASS = 4
        const val TYPE_WIFI_CIPHER_INVALID = 5
    }

    /**
     * The default-network callback from API N. It answers a pending connect below Q whenever a
     * network becomes the default.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    internal inner class NetworkCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Set for each connect request below Q. While it is null, onAvailable does nothing. It
         * stays set after a reply, but by then the callback is null, so later events send nothing.
         */
        var wifiInfo: JSONObject? = null

        override fun onAvailable(network: Network) {
            wifiInfo?.let {
                // The connect succeeds only when the current connection's quoted SSID equals the
                // requested one. If any other network becomes the default first, the connect
                // fails.
                if (wifiManager.connectionInfo?.ssid == "\"${it.optString("SSID")}\"") {
                    connectCallbackContext?.success()
                    connectCallbackContext = null
                } else {
                    connectCallbackContext?.error("Connect failed")
                    connectCallbackContext = null
                }
            }
        }
    }

}
