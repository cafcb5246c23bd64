/*
 * Turns on the device's Wi-Fi hotspot, reads its state and configuration, and finds a settings
 * screen where the user can manage tethering. Hidden WifiManager methods are called through
 * reflection, and these paths run only on SDK levels up to N_MR1. enableWifiAp first gets a
 * configuration from getWifiApConfiguration, which builds a default one if none exists, and then
 * invokes setWifiApEnabled. HotspotReceiver turns hotspot state broadcasts into a true/false
 * listener call.
 */
package com.branoro.iot.sdk.config.ap

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build

import com.branoro.iot.sdk.porting.LogUtils

import java.lang.reflect.Method

object WifiApSDKUtils {

    const val TAG = "WifiAp"

    const val WIFI_AP_STATE_DISABLING = 10

    const val WIFI_AP_STATE_DISABLED = 11

    const val WIFI_AP_STATE_ENABLED = 13

    const val WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"

    const val EXTRA_WIFI_AP_STATE = "wifi_state"

    interface ApStateCallback {

        fun onSuccess()

        fun onFailure(failMsg: String?)

    }

    fun enableWifiAp(context: Context, callback: ApStateCallback?) {
        // Enabling runs only below N_MR1; at N_MR1 and above the caller gets onFailure at once and
        // nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            setWifiApEnable(context, callback)
        } else {
            callback?.onFailure("OS version larger than Android N.")
        }
    }

    private fun setWifiApEnable(context: Context, callback: ApStateCallback?) {
        LogUtils.d(TAG, "start setWifiApEnable")
        val manager = getWifiManager(context)
        try {
            if (manager.isWifiEnabled) {
                // Client Wi-Fi is switched off before the hotspot is requested, so the device
                // leaves station mode first.
                manager.isWifiEnabled = false
            }
            val config = getWifiApConfiguration(context)
            if (config == null) {
                callback?.onFailure("Can't get wifi ap configuration.")
                return
            }
            // setWifiApEnabled(WifiConfiguration, boolean) is looked up by name, so a missing
            // method or a failed invoke raises an exception, which the catch below turns into
            // onFailure.
            val method: Method = manager.javaClass.getMethod("setWifiApEnabled", WifiConfiguration::class.java, java.lang.Boolean.TYPE)
            val res = method.invoke(manager, config, true) as Boolean
            callback?.apply {
                if (res) {
                    onSuccess()
                } else {
                    onFailure("setWifiApEnabled failed.")
                }
            }
        } catch (ex: Exception) {
            callback?.onFailure("setWifiApEnabled failed ${ex.message}.")
            ex.printStackTrace()
        }
    }

    fun isWifiApEnable(context: Context): Boolean {
        // Reads as false whenever the reflective state lookup fails, because getWifiApState
        // reports DISABLED in that case.
        return WIFI_AP_STATE_ENABLED == getWifiApState(context)
    }

    private fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private fun getWifiApState(context: Context): Int {
        var tmp: Int
        val manager = getWifiManager(context)
        try {
            val method = manager.javaClass.getMethod("getWifiApState")
            tmp = method.invoke(manager) as Int
        } catch (e: Exception) {
            tmp = WIFI_AP_STATE_DISABLED
            e.printStackTrace()
        }
        return tmp
    }

    fun getTetheringSettingIntent(context: Context): Intent? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // An explicit component targets the system settings app's tether activity; resolveActivity
        // confirms it exists before it is returned.
        intent.component = ComponentName("com.android.settings", "com.android.settings.Settings\$TetherSettingsActivity")

        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            // Brands whose name contains "360" skip this screen even when it resolves, and fall
            // through to the intents below.
            if (!Build.BRAND.contains("360")) {
                return intent
            }
        }

        // Tried second: a vendor-specific hotspot settings action, then the general settings
        // screen; null means none of the three resolves.
        val oppoIntent = Intent("android.settings.OPPO_WIFI_AP_SETTINGS")
        if (context.packageManager.resolveActivity(oppoIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return oppoIntent
        }

        val setIntent = Intent("android.settings.SETTINGS")
        if (context.packageManager.resolveActivity(setIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return setIntent
        }

        return null

    }

    fun getWifiApConfiguration(context: Context): WifiConfiguration? {
        // Above N_MR1 no lookup is attempted. At exactly N_MR1 the lookup runs, but a null result
        // gets no default, because the fallback below requires a lower SDK.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return null
        }

        var config: WifiConfiguration? = null
        val manager = getWifiManager(context)
        try {
            val method = manager.javaClass.getMethod("getWifiApConfiguration")
            config = method.invoke(manager) as WifiConfiguration?
            if (config != null) {
                LogUtils.d(TAG, "Ap configuration exist:$config")
                LogUtils.d(TAG, "SSID: ${config.SSID}")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (config == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            LogUtils.d(TAG, "Ap configuration not exist.")
            // The fallback config has a fixed SSID and pre-shared key and is returned without
            // being saved to the system.
            config = WifiConfiguration()
            config.SSID = "midea-wifi"
            config.preSharedKey = "12345678"
            // falls back to index 4 when WPA2_PSK is not listed
            var pos = 4
            // Finds the position of "WPA2_PSK" in the KeyMgmt name table; that index is the bit
            // set in allowedKeyManagement.
            for (k in 0 until WifiConfiguration.KeyMgmt.strings.size) {
                if ("WPA2_PSK" == WifiConfiguration.KeyMgmt.strings[k]) {
                    pos = k
                    break
                }
            }
            config.allowedKeyManagement.set(pos)
        }
        return config
    }

    /**
     * 监听热点连接状态
     */
    class HotspotReceiver(listener: StateListener) : BroadcastReceiver() {

        @JvmField
        val listener: StateListener = listener

        interface StateListener {
            fun onStateEnabled(enabled: Boolean)
        }

        // 获取热点连接的状态
        override fun onReceive(context: Context, intent: Intent) {
            if (WIFI_AP_STATE_CHANGED_ACTION == intent.action) {
                // A missing extra gives 0, which matches no branch. Any state other than enabled,
                // disabled or disabling is ignored, so the listener is not called.
                val state: Int = intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0)
                when (state) {
                    WIFI_AP_STATE_ENABLED -> listener.onStateEnabled(true)
                    WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_DISABLING -> listener.onStateEnabled(false)
                }
            }
        }
    }
}
