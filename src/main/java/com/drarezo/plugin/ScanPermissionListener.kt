/*
 * Continues a Bluetooth scan request once the location-permission check answers. Without
 * permission, or with Bluetooth off, it sends an error. Otherwise it resets the plugin's scan
 * state and starts an SDK scan. The nested callback then streams each found device to the same
 * Cordova callback, records it in the plugin's scan map, and reports SDK errors or a timeout when
 * the scan stops. Every message reuses and mutates the one params object, so keys from earlier
 * messages stay in later ones.
 */
package com.drarezo.plugin

import com.google.gson.Gson
import com.drarezo.log.MLog
import com.branoro.iot.msmart.MSBLEDeviceManager
import com.branoro.iot.msmart.MSBLEModuleType
import com.branoro.iot.msmart.MSBleScanCallback
import com.branoro.iot.msmart.entity.MSErrorMessage
import com.branoro.iot.msmart.model.MSBleScanInfo
import com.branoro.web.bean.MideaCommonPluginImpl
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

class ScanPermissionListener(val plugin: CssBluetoothPlugin, val params: JSONObject, val callbackContext: CallbackContext?) : MideaCommonPluginImpl.OnPermissionListener {
    override fun callBack(granted: Boolean) {
        if (granted) {
            // 检查蓝牙状态
            if (plugin.isBluetoothEnabled()) {
                plugin.scanInfoMap.clear()                                // 清空扫描结果集
                // The timeout is in seconds; onStopScan compares elapsed seconds against it.
                plugin.scanTimeout = 60                                                  // 设置扫描超时时间
                plugin.scanStartTime = System.currentTimeMillis()       // 记录扫描"开始"时间
                MSBLEDeviceManager.getInstance().startScan(MSBLEModuleType.MS, plugin.scanTimeout, BleScanCallback(this))
            } else { // 回调结果-蓝牙未开启
                params.put("code", plugin.bluetoothOffCode)
                params.put("msg", "蓝牙没开启")
                callbackContext?.error(params)
            }
        } else { // 回调结果-无定位权限
            params.put("code", plugin.locationDeniedCode)
            params.put("msg", "无定位权限")
            callbackContext?.error(params)
        }
    }

    class BleScanCallback(val listener: ScanPermissionListener) : MSBleScanCallback() {
        override fun onError(message: MSErrorMessage?) {
            listener.params.put("code", listener.plugin.scanErrorCode)
            listener.params.put("msg", "扫描蓝牙设备")
            listener.params.put("sdkCode", message?.errorCode)
            listener.params.put("sdkMsg", message?.errorMessage)
            val result = PluginResult(PluginResult.Status.ERROR, listener.params)
            listener.callbackContext?.sendPluginResult(result)
        }

        override fun onStopScan() {
            super.onStopScan()
            val timeStamp = (System.currentTimeMillis() - listener.plugin.scanStartTime) / 1000   // 计算扫描时长
            // 仅在扫描达到超时时长后停止时回调超时错误
            if (listener.plugin.scanStartTime != 0L && timeStamp >= listener.plugin.scanTimeout) {
                listener.params.put("code", listener.plugin.scanTimeoutCode)
                listener.params.put("msg", "扫描超时,未找到目标设备")
                val result = PluginResult(PluginResult.Status.ERROR, listener.params)
                listener.callbackContext?.sendPluginResult(result)
            }
        }

        override fun onComplete(info: MSBleScanInfo?) {
            MLog.i("扫描信息:$info")
            // 设备基本信息
            if (info != null) {
                listener.params.put("code", 0)
                listener.params.put("msg", "")
                listener.params.put("data", Gson().toJson(listener.plugin.convertScanInfo(info)))
                val result = PluginResult(PluginResult.Status.OK, listener.params)
                // keepCallback leaves the JavaScript callback open, so later devices and a final
                // error can still reach it.
                result.keepCallback = true
                listener.callbackContext?.sendPluginResult(result)
                // The first info seen for a MAC address is kept; later ones for that address are
                // not stored.
                if (listener.plugin.scanInfoMap.containsKey(info.mac).not()) {
                    listener.plugin.scanInfoMap[info.mac] = info
                }
            }
        }

    }
}
