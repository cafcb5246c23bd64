/*
 * Wraps a Bluetooth and Wi-Fi device SDK behind one Kotlin object that exposes plain functions to
 * the rest of the app. Most functions fetch the SDK singleton and forward their arguments
 * unchanged. The after-sales read and reset functions turn SDK callbacks into Cordova plugin
 * results. The scan, bind and connect functions pick SDK modes and build config objects first.
 * initSDK configures the SDK and the other calls go through the same SDK singletons, while this
 * object itself keeps only the bleScanInfo field.
 */
package com.branoro.utils

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.branoro.iot.msmart.MSAfterSalesConnection
import com.branoro.iot.msmart.MSBLEDeviceManager
import com.branoro.iot.msmart.MSBLEModuleType
import com.branoro.iot.msmart.MSBleAfterSalesConnectCallback
import com.branoro.iot.msmart.MSBleAfterSalesTransportListener
import com.branoro.iot.msmart.MSBleScanCallback
import com.branoro.iot.msmart.MSCallback
import com.branoro.iot.msmart.MSConfig
import com.branoro.iot.msmart.MSDataCallback
import com.branoro.iot.msmart.MSDeviceDirectConnection
import com.branoro.iot.msmart.MSInterface
import com.branoro.iot.msmart.MSTokenRefresh
import com.branoro.iot.msmart.config3.MSCountryChannel
import com.branoro.iot.msmart.config3.MSDeviceConfigManager
import com.branoro.iot.msmart.config3.MSDeviceConfigStep
import com.branoro.iot.msmart.config3.MSDeviceConfigType
import com.branoro.iot.msmart.config3.MSFunctionType
import com.branoro.iot.msmart.config3.MSProgressCallback
import com.branoro.iot.msmart.config3.MSTimeZone
import com.branoro.iot.msmart.config.ap.MSDeviceApConfigParams
import com.branoro.iot.msmart.config.ble.params.MSDeviceBleConfigParams
import com.branoro.iot.msmart.control.ble.MSBLEDirectConnectionType
import com.branoro.iot.msmart.control.ble.MSBleDeviceStatusChangeListener
import com.branoro.iot.msmart.control.ble.MSDeviceConfig
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean
import com.branoro.iot.msmart.entity.MSDevice
import com.branoro.iot.msmart.entity.MSErrorMessage
import com.branoro.iot.msmart.model.MSBleScanInfo
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

/**
 * As a Kotlin object this is one process-wide instance, so bleScanInfo is shared by every caller.
 */
object TLSUtil {

    @JvmField
    var bleScanInfo: MSBleScanInfo? = null


    /**
     * Passes one raw advertisement packet, with its signal strength, to the device manager.
     */
    fun bleAdvDicWithPeripheral(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        MSBLEDeviceManager.getInstance().bleAdvDicWithPeripheral(device, rssi, scanRecord)
    }

    /**
     * Hands the login token, data key, IV and extra values to the SDK in one call.
     */
    fun setLoginInfo(accessToken: String, dataKey: String, dataIv: String, extrasMap: HashMap<String, Any?>) {
        MSInterface.getInstance().setLoginInfo(accessToken, dataKey, dataIv, extrasMap)
    }


    /**
     * Reads a serial number over the after-sales connection identified by mac, and the result
     * arrives through callback.
     */
    fun readSn(mac: String, callback: MSDataCallback<String>) {
        MSAfterSalesConnection.getInstance().readSn(mac, callback)
    }

    /**
     * The result object is changed in place and then sent. On success only "version" is added, and
     * org.json drops that key when version is null. On failure, for example with actionErrorCode
     * 7, code becomes 7 and msg is a fixed text. sdkCode and sdkMsg come from the SDK error, and
     * both keys are dropped when the error is null. A null callbackContext means nothing is sent
     * in either case.
     */
    fun readDeviceVersionAfterSales(mac: String, result: JSONObject, callbackContext: CallbackContext?, actionErrorCode: Int) {
        MSAfterSalesConnection.getInstance().readFirmware(mac, object : MSDataCallback<String?> {
            override fun onComplete(version: String?) {
                result.put("version", version)
                val pluginResult = PluginResult(PluginResult.Status.OK, result)
                callbackContext?.sendPluginResult(pluginResult)
            }

            override fun onError(errorMessage: MSErrorMessage?) {
                result.put("code", actionErrorCode).put("msg", "获取固件版本号").put("sdkCode", errorMessage?.errorCode).put("sdkMsg", errorMessage?.errorMessage)
                val pluginResult = PluginResult(PluginResult.Status.ERROR, result)
                callbackContext?.sendPluginResult(pluginResult)
            }
        })

    }

    /**
     * Follows the same reporting pattern as the version read, except that success sends result
     * without adding anything.
     */
    fun resetDeviceAfterSales(mac: String, result: JSONObject, callbackContext: CallbackContext?, actionErrorCode: Int) {
        MSAfterSalesConnection.getInstance().reSet(mac, object : MSCallback {
            override fun onComplete() {
                val pluginResult = PluginResult(PluginResult.Status.OK, result)
                callbackContext?.sendPluginResult(pluginResult)
            }

            override fun onError(errorMessage: MSErrorMessage?) {
                result.put("code", actionErrorCode).put("msg", "恢复出厂设置").put("sdkCode", errorMessage?.errorCode).put("sdkMsg", errorMessage?.errorMessage)
                val pluginResult = PluginResult(PluginResult.Status.ERROR, result)
                callbackContext?.sendPluginResult(pluginResult)
            }
        })

    }

    /**
     * Sends raw bytes over the after-sales connection, while directBleWriteData below uses the
     * direct connection instead.
     */
    fun transport(mac: String, data: ByteArray, callback: MSCallback) {
        MSAfterSalesConnection.getInstance().transport(mac, data, callback)
    }

    fun directBleWriteData(mac: String, data: ByteArray, callback: MSCallback) {
        MSDeviceDirectConnection.getInstance().directBleWriteData(mac, data, callback)
    }

    /**
     * Despite its name, this forwards to queryDeviceStatus on the direct connection.
     */
    fun queryCallBack(mac: String, deviceId: String, paramsMap: Map<String, String>, callback: MSCallback) {
        MSDeviceDirectConnection.getInstance().queryDeviceStatus(mac, deviceId, paramsMap, callback)
    }

    fun updateDeviceStatus(mac: String, deviceId: String, paramsMap: Map<String, String>, callback: MSCallback) {
        MSDeviceDirectConnection.getInstance().updateDeviceStatus(mac, deviceId, paramsMap, callback)
    }


    /**
     * This single-argument overload registers an anonymous listener on the direct connection whose
     * handlers have empty bodies. The two-argument overload registers the caller's own listener on
     * the after-sales connection.
     */
    fun addStatusChangeListener(
            mac: String
    ) {
        MSDeviceDirectConnection.getInstance().addStatusChangeListener(mac, object :
                MSBleDeviceStatusChangeListener {
            override fun onError(errorMessage: MSErrorMessage) {

            }

            override fun onStatusChange(map: MutableMap<String, Any>?) {

            }

            override fun onDataChange(type: Int, bytes: ByteArray) {

            }
        })
    }

    fun addStatusChangeListener(
            mac: String, listener: MSBleAfterSalesTransportListener
    ) {
        MSAfterSalesConnection.getInstance().addStatusChangeListener(mac, listener)
    }

    /**
     * Scan results and errors reach an anonymous callback with empty bodies, and nothing is stored
     * in bleScanInfo here.
     */
    fun startBLEScan(type: MSBLEModuleType, timeOut: Int) {
        MSBLEDeviceManager.getInstance().startScan(type, timeOut, object : MSBleScanCallback() {

            override fun onComplete(bleScanInfo: MSBleScanInfo?) {}

            override fun onError(errorMessage: MSErrorMessage?) {}

        })
    }

    /**
     * Needs a scan result, such as one produced by a BLE scan, to open the after-sales link.
     */
    fun deviceAfterSalesConnect(bleScanInfo: MSBleScanInfo, callback: MSBleAfterSalesConnectCallback) {
        MSAfterSalesConnection.getInstance().deviceAfterSalesConnect(bleScanInfo, callback)
    }

    /**
     * Logging is always turned off and the work mode is fixed to INLAND_OBM, so callers choose
     * only the app id and key.
     */
    fun initSDK(context: Context, appId: String, appKey: String) {

        val msConfig = MSConfig()
        msConfig.appId = appId
        msConfig.appKey = appKey
        msConfig.enableLog = false

        MSInterface.getInstance().initSDK(context, MSInterface.WorkMode.INLAND_OBM, msConfig)

    }

    /**
     * The delegate captures accessToken when this runs. Every later refresh request sets that same
     * token again and reports success by returning true.
     */
    fun refreshToken(accessToken: String) {
        MSInterface.getInstance().setTokenRefreshDelegate(object : MSTokenRefresh {
            override fun refreshToken(): Boolean {
                MSInterface.getInstance().setAccessToken(accessToken)
                return true
            }
        })
    }


    /**
     * Uses the Bluetooth bind config type and takes its device context from msBleScanInfo, and the
     * progress, completion and error handlers have empty bodies.
     */
    fun startDeviceBind(context: Context, msBleScanInfo: MSBleScanInfo) {

        val configParams = MSDeviceBleConfigParams()
        configParams.context = context
        configParams.msBleScanInfo = msBleScanInfo
        MSDeviceConfigManager.getInstance().startConfigureDevice(configParams, MSDeviceConfigType.MSDeviceBindBluetooth, object : MSProgressCallback<MSDevice, MSDeviceConfigStep?>() {
            override fun onError(errorMessage: MSErrorMessage?) {

            }

            override fun onProgressUpdate(progressUpdate: MSDeviceConfigStep?) {

            }

            override fun onComplete(result: MSDevice?) {

            }
        });
    }

    /**
     * Chooses the connection type from the scan info. A deviceBletype of 1 gives ComboModule
     * before the light check runs. Otherwise, when isBleConfigLight() is true the type is
     * OnlyKeyAgreement. Every other case gives SingleModule.
     */
    fun connectDevice(context: Context, msBleScanInfo: MSBleScanInfo, mac: String, token: String) {
        // This starting value is always replaced by one of the branches below.
        var bleType: MSBLEDirectConnectionType? = MSBLEDirectConnectionType.MS_SingleModule
        if (msBleScanInfo.deviceBletype == 1) {
            bleType = MSBLEDirectConnectionType.MS_ComboModule
        } else if (msBleScanInfo.isBleConfigLight()) {
            bleType = MSBLEDirectConnectionType.MS_OnlyKeyAgreement
        } else {
            bleType = MSBLEDirectConnectionType.MS_SingleModule
        }

        val config = MSDeviceConfig(mac, token, bleType)
        config.setContext(context)
        bleType.value
        MSDeviceDirectConnection.getInstance().deviceDirectConnection(config, object : MSDeviceDirectConnectCallback() {
            override fun onError(msErrorMessage: MSErrorMessage?) {

            }

            override fun onComplete(mCDirectConnectBean: MSDirectConnectBean?) {

            }
        })

    }

    /**
     * Runs access-point provisioning and passes each SDK event straight on to the caller's
     * callback.
     */
    fun startAPConfigDevice(context: Context, deviceSSID: String, routerBSSID: String, routerSSID: String, routerPassword: String,
                            routerSecurity: String, frequency: Int, adsid: Int, regionId: Int, timeZone: MSTimeZone,
                            countryCode: String, functionType: MSFunctionType, moduleDomain: String, modulePort: Int,
                            callback: MSProgressCallback<MSDevice, MSDeviceConfigStep?>) {

        val configParams =
                MSDeviceApConfigParams(context).apply {
                    this.deviceSSID = deviceSSID
                    this.routerBSSID = routerBSSID
                    this.routerSSID = routerSSID
                    this.routerPassword = routerPassword
                    this.routerSecurityParams = routerSecurity
                    this.frequency = frequency
                    // These device-side security settings are fixed here and do not come from the
                    // caller.
                    this.deviceSecurityParams = "WPA/PSK"
                    this.devicePassword = "12345678"
                    this.isNeedCheckPassword = true
                    this.adsId = adsid
                    this.regionId = regionId
                    // A new channel array is built on every call.
                    this.countryChannelList = createCountryChannels()

                    this.timeZone = timeZone
                    this.countryCode = countryCode
                    this.functionType = functionType
                    this.moduleServerDomain = moduleDomain
                    this.moduleServerPort = modulePort

                }

        // The anonymous callback relays completion, progress and errors to callback unchanged and
        // in the same order.
        MSDeviceConfigManager.getInstance().startConfigureDevice(configParams, MSDeviceConfigType.MSDeviceConfigAP, object : MSProgressCallback<MSDevice, MSDeviceConfigStep?>() {
            override fun onComplete(mcDevice: MSDevice?) {
                callback.onComplete(mcDevice)
            }

            override fun onProgressUpdate(configStep: MSDeviceConfigStep?) {
                callback.onProgressUpdate(configStep)
            }

            override fun onError(errorMessage: MSErrorMessage?) {
                callback.onError(errorMessage)
            }

        })

    }

    /**
     * Forwards to the config manager's resume call, and no configuration state is kept in this
     * object.
     */
    fun resumeConfigDevice() {
        MSDeviceConfigManager.getInstance().resumeConfigureDevice()
    }

    /**
     * Builds four channel entries, and each number is cast with toByte. Kotlin bytes range from
     * -128 to 127, so 149.toByte() is stored as -107, while the other values fit unchanged.
     */
    private fun createCountryChannels(): Array<MSCountryChannel> {
        return arrayOf(
                MSCountryChannel(1.toByte(), 13.toByte(), 27.toByte(), false),
                MSCountryChannel(36.toByte(), 4.toByte(), 23.toByte(), false),
                MSCountryChannel(52.toByte(), 4.toByte(), 23.toByte(), true),
                MSCountryChannel(149.toByte(), 5.toByte(), 27.toByte(), false)
        )
    }

}
