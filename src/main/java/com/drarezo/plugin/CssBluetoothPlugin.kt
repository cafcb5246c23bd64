/*
 * Connects JavaScript calls from a Cordova web view to a BLE device SDK. It scans for devices,
 * binds them, connects to them and exchanges data, using either a normal direct-connect flow or an
 * after-sales flow. execute maps each action string to a handler, and most handlers validate the
 * first argument object, store the caller as the pending callback and start asynchronous SDK work.
 * The usual connect path is: request permission, check the adapter, scan by name, bind, then
 * connect directly or through after-sales, after which listeners forward device data as hex
 * strings. Results are JSON objects with a numeric code and message, and callbacks kept open with
 * keepCallback carry later data and disconnect events back to the same caller.
 */
package com.drarezo.plugin

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.drarezo.log.MLog
import com.branoro.iot.msmart.MSAfterSalesConnection
import com.branoro.iot.msmart.MSBLEDeviceManager
import com.branoro.iot.msmart.MSBLEModuleType
import com.branoro.iot.msmart.MSBleAfterSalesConnectCallback
import com.branoro.iot.msmart.MSBleAfterSalesTransportListener
import com.branoro.iot.msmart.MSBleInfoCallback
import com.branoro.iot.msmart.MSBleOpenListener
import com.branoro.iot.msmart.MSBleScanCallback
import com.branoro.iot.msmart.MSCallback
import com.branoro.iot.msmart.MSConfig
import com.branoro.iot.msmart.MSDeviceControlManager
import com.branoro.iot.msmart.MSDeviceDirectConnection
import com.branoro.iot.msmart.MSInterface
import com.branoro.iot.msmart.config3.MSDeviceConfigManager
import com.branoro.iot.msmart.config3.MSDeviceConfigStep
import com.branoro.iot.msmart.config3.MSDeviceConfigType
import com.branoro.iot.msmart.config3.MSProgressCallback
import com.branoro.iot.msmart.config.ble.params.MSBLEBindActionType
import com.branoro.iot.msmart.config.ble.params.MSBleSecondConfigType
import com.branoro.iot.msmart.config.ble.params.MSDeviceBleConfigParams
import com.branoro.iot.msmart.control.ble.MSBLEDirectConnectionType
import com.branoro.iot.msmart.control.ble.MSBleDeviceStatusChangeListener
import com.branoro.iot.msmart.control.ble.MSDeviceConfig
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean
import com.branoro.iot.msmart.entity.MSDevice
import com.branoro.iot.msmart.entity.MSErrorMessage
import com.branoro.iot.msmart.model.MSBleScanInfo
import com.branoro.web.bean.MideaCommonPluginImpl
import java.util.Locale
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every asynchronous flow shares one pendingCallback slot. Each connect, bind, scan or after-sales
 * request overwrites it, so late SDK callbacks from an earlier request reach whichever caller
 * registered last. currentMac is set by a successful bind or direct connect. It is the key for the
 * disconnect fallback, for writeData without a mac and for listener removal. scanDevices clears
 * and refills scanInfoMap, keyed by the MAC string the SDK reports. connect, reConnectAfterSales
 * and the after-sales connect path look devices up there, so they depend on an earlier scan.
 */
class CssBluetoothPlugin : CordovaPlugin() {

    /** 待回调 */
    private var pendingCallback: CallbackContext? = null

    /** 当前匹配到的设备*/
    private var matchedScanInfo: MSBleScanInfo? = null

    /** 扫描超时时间(s) */
    internal var scanTimeout = 0

    /** 扫描开始的时间，用于判断是否超时*/
    internal var scanStartTime: Long = 0L

    /** 连接回调 */
    private var connectStatusCallback: MSBleInfoCallback? = null

    /** 普通连接回调 */
    private var directStatusListener: MSBleDeviceStatusChangeListener? = null

    /** 售后回调 */
    private var afterSalesTransportListener: MSBleAfterSalesTransportListener? = null

    /** 连接成功状态码*/
    private var connectOkCode = 0

    ///************************************************全局常量**********************************************************///
    /**
     * 日志TAG
     */
    private val logTag = "CssBluetoothPlugin"


    /**
     * SDK 的 AppId
     */
    private val appId = "YOUR_APP_ID"

    /**
     * SDK 的 AppKey
     */
    private val appKey = "YOUR_APP_KEY"

    /**
     * 打开蓝牙
     */
    private val openBlueAction = "openBlue" // openBlue

    /** 蓝牙：蓝牙是否开启 */
    private val isBleEnableAction = "isBleEnable"

    //停止连接
    private val bleStopAction = "bleConnectionStop"

    //检查授权
    private val checkBlePermissionAction = "checkBlePermission"

    //成功
    private val successCode = 1

    //参数错误
    private val paramErrorCode = 1001

    //扫描超时
    internal val scanTimeoutCode = 1002

    //绑定失败
    private val bindErrorCode = 1003

    //连接失败
    private val connectFailCode = 1004

    //监听失败
    private val listenerErrorCode = 1005

    //蓝牙断开
    private val disconnectCode = 1006

    // 扫描设备异常
    internal val scanErrorCode = 2001

    //缺失定位权限
    internal val locationDeniedCode = 2002

    //蓝牙没开启
    internal val bluetoothOffCode = 2003

    //未知错误
    private val unknownErrorCode = 9999

    // 读取设备版本号失败
    private val readDeviceVersionErrorCode = 1007


    /**********************全局常量*************************/

    //连接
    private val bleConnectionAction = "bleConnection"

    //断开蓝牙
    private val disConnectAction = "disConnect"

    //获取扫描结果
    private val getScanListAction = "getScanList"

    //发送数据
    private val writeDataAction = "writeData"

    //开始扫描
    private val startScanAction = "startScan"

    //停止扫描
    private val stopScanAction = "stopScan"

    //蓝牙直连普通连接
    private val connectAction = "connect"

    //蓝牙直连普通 重连
    private val reConnectAction = "reConnect"

    /// 检查蓝牙是否开启
    private val checkBleOpenAction = "checkBleOpen"

    //打开蓝牙
    private val openBleAction = "openBle"


    /**
     * 售后流程-连接
     */
    private val connectAfterSalesAction = "connectAfterSales"

    /**
     * 售后流程-重新连接
     */
    private val reConnectAfterSalesAction = "reConnectAfterSales"

    /**
     * 售后流程-断开连接
     */
    private val disConnectAfterSalesAction = "disConnectAfterSales"

    /**
     * 售后流程-发送数据
     */
    private val writeDataAfterSalesAction = "writeDataAfterSales"

    /**
     * 售后流程-读取设备SN
     */
    private val readSnAfterSalesAction = "readSnAfterSales"

    /**
     * 售后流程-读取设备电源与模块版本号
     */
    private val readDeviceVersionAfterSalesAction = "readDeviceVersionAfterSales"

    /**
     * 售后流程-重置设备
     */
    private val resetDeviceAfterSalesAction = "resetDeviceAfterSales"

    //当前扫描到的设备
    internal val scanInfoMap = HashMap<String, MSBleScanInfo>()

    /**
     * 当前 sdk ble 里面的MAC
     */
    private var currentMac: String? = ""

    /**
     * Renders each byte as two lowercase hex digits. The formatter treats a negative byte as
     * unsigned, so [0x1A, -1] becomes "1aff". handleTransportData uses this for data pushed to
     * JavaScript.
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val sb = java.lang.StringBuilder()
        for (i in bytes.indices) {
            val hex = String.format("%02x", bytes[i])
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * Starts an after-sales connection for a scanned device. The same json object is filled with
     * error details on failure, or passed through unchanged on success.
     */
    private fun connectAfterSales(msBleScanInfo: MSBleScanInfo, json: JSONObject) {
        MSAfterSalesConnection.getInstance().deviceAfterSalesConnect(
            msBleScanInfo,
            object : MSBleAfterSalesConnectCallback() {
                override fun onError(msErrorMessage: MSErrorMessage?) {
                    // This error result has no keepCallback, so it ends the pending JavaScript
                    // callback. The SDK error code and text are copied for the caller.
                    json.put("code", connectFailCode)
                    json.put("msg", "售后控制-连接")
                    json.put("sdkCode", msErrorMessage?.errorCode)
                    json.put("sdkMsg", msErrorMessage?.errorMessage)
                    val result = PluginResult(PluginResult.Status.ERROR, json)
                    pendingCallback?.sendPluginResult(result)
                }

                override fun onComplete() {
                    // Both listeners are registered under the MAC exactly as stored in the scan
                    // info, and this happens before the OK result is sent.
                    addStatusListener(msBleScanInfo.mac, true)
                    registerConnectStatus(msBleScanInfo.mac)
                    val result = PluginResult(PluginResult.Status.OK, json)
                    // keepCallback leaves the JavaScript callback open, so later transport data
                    // and disconnect errors can still reach it through pendingCallback.
                    result.keepCallback = true
                    pendingCallback?.sendPluginResult(result)
                }
            })
    }

    /**
     * 直接连接
     */
    private fun connectDirect(
        json: JSONObject,
        really: String,
        ssid: String?,
        token: String
    ) {
        // The lookup uses the colon-formatted MAC, so it only succeeds if the scan stored the
        // device under that same string. When nothing is found, the connection still goes ahead
        // without scan info.
        val msBleScanInfo = getMSBleScanInfo(really)
        // Module type: no scan info, or deviceBletype 1, gives MS_ComboModule; otherwise
        // isBleConfigLight gives MS_OnlyKeyAgreement; anything else stays MS_SingleModule. For
        // example, a scanned device with deviceBletype 0 and isBleConfigLight true connects with
        // key agreement only.
        var configType = MSBLEDirectConnectionType.MS_SingleModule
        if (msBleScanInfo == null) {
            configType = MSBLEDirectConnectionType.MS_ComboModule
        } else if (msBleScanInfo.deviceBletype == 1) {
            configType = MSBLEDirectConnectionType.MS_ComboModule
        } else if (msBleScanInfo.isBleConfigLight) {
            configType = MSBLEDirectConnectionType.MS_OnlyKeyAgreement
        }
        MLog.i("configType:${configType.value}")
        // Scan info is attached to the config only when it is known. The activity context is set
        // on the config before the SDK call.
        val config = if (msBleScanInfo == null) {
            MSDeviceConfig(really, token, configType)
        } else {
            MSDeviceConfig(really, token, configType, msBleScanInfo)
        }
        config.context = cordova.activity
        MSDeviceDirectConnection.getInstance()
            .deviceDirectConnection(
                config,
                object : MSDeviceDirectConnectCallback() {
                    override fun onError(msErrorMessage: MSErrorMessage?) {
                        MLog.e(
                            logTag,
                            "deviceDirectConnection onFail" + msErrorMessage?.toString()
                        )
                        json.put("code", connectFailCode)
                        json.put("msg", "蓝牙连接失败")
                        json.put("sdkCode", msErrorMessage?.errorCode)
                        json.put("sdkMsg", msErrorMessage?.errorMessage)
                        val result = PluginResult(
                            PluginResult.Status.ERROR,
                            json
                        )
                        pendingCallback?.sendPluginResult(result)
                    }

                    // On success, the connect-status callback is registered before currentMac is
                    // updated. This lets registerConnectStatus still remove the callback tied to
                    // the previous device.
                    override fun onComplete(msDirectConnectBean: MSDirectConnectBean?) {
                        MLog.i("deviceDirectConnection onSuccess")
                        // 注册成功回调
                        registerConnectStatus(really)
                        addStatusListener(really, false)
                        // A null bean still produces an OK result, but without code, mac or
                        // deviceSn, and currentMac keeps its old value.
                        if (msDirectConnectBean != null) {
                            // connectOkCode is 0, unlike successCode 1 used for data pushes, so a
                            // connect result and incoming data can be told apart by code on the
                            // same callback.
                            json.put("code", connectOkCode)
                            json.put("msg", "蓝牙连接成功")
                            json.put("mac", msDirectConnectBean.mac)
                            json.put("deviceSn", msDirectConnectBean.sn)
                            currentMac = msDirectConnectBean.mac
                        }
                        // ssid and token are echoed back; they are the same fields reConnect
                        // accepts together with mac.
                        json.put("ssid", ssid)
                        json.put("token", token)
                        val result = PluginResult(PluginResult.Status.OK, json)
                        // Keeping the callback open lets the caller receive data forwarded by
                        // handleTransportData and disconnect errors from registerConnectStatus.
                        result.keepCallback = true
                        pendingCallback?.sendPluginResult(result)
                    }
                }, null, null)
    }

    /**
     * Asks the SDK to drop the after-sales link and reports OK at once with the caller's json. It
     * does not wait for a disconnect confirmation and removes no listeners.
     */
    private fun disconnectAfterSalesDevice(
        really: String,
        json: JSONObject,
        result: CallbackContext?
    ) {
        MSAfterSalesConnection.getInstance().disconnect(really)
        val result1 = PluginResult(PluginResult.Status.OK, json)
        result?.sendPluginResult(result1)
    }

    /**
     * disConnect falls back to this when no usable mac is given. It disconnects currentMac and
     * removes every stored listener.
     */
    private fun disconnectCurrent(result: CallbackContext?) {
        val json = JSONObject()
        // currentMac starts empty and is set only by a completed bind or direct connect, so this
        // error means neither has happened yet.
        if (currentMac.isNullOrEmpty()) {
            json.put("code", paramErrorCode)
            json.put("msg", "mac is empty")
            result?.error(json)
        } else {
            MSDeviceDirectConnection.getInstance().disconnect(currentMac)
            //断开并注销掉所有回调
            removeAllListeners()
            result?.success()
        }
    }

    /**
     * Entry point for bleConnection. It requests Bluetooth permissions, then checks the adapter,
     * and only when both pass hands args to the name-based scan-and-connect flow.
     */
    private fun handleNewBleConnection(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            // 动态申请位置权限
            MideaCommonPluginImpl.requestBluetoothPermission(
                cordova.activity,
                object : MideaCommonPluginImpl.OnPermissionListener {
                    // The adapter is checked inside the callback, after the permission outcome is
                    // known, so it reflects the adapter state at that point.
                    override fun callBack(ok: Boolean) {
                        if (ok) {
                            //判断蓝牙是否打开
                            if (isBluetoothEnabled()) {
                                handleNewDirectBleConnect(args, result)
                            } else {
                                json.put("code", bluetoothOffCode)
                                json.put("msg", "蓝牙没开启")
                                result?.error(json)
                                MLog.i(logTag, "handleNewBleConnectionAction error:蓝牙没开启")
                            }
                        } else {
                            json.put("code", locationDeniedCode)
                            json.put("msg", "无定位权限")
                            result?.error(json)
                            MLog.i(logTag, "handleNewBleConnectionAction error:无定位权限")
                        }
                    }
                })
        } catch (e: Throwable) {
            // e.message may be null, in which case msg becomes the text "null".
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * Reports code 0 only when the SDK says BLE is supported and the adapter is on. Both failure
     * cases use code 110 and differ only in msg.
     */
    private fun isBleEnable(context: CallbackContext?) {
        // 判断是否支持蓝牙功能
        val json = JSONObject()
        val bleDeviceManager = MSBLEDeviceManager.getInstance()
        val isSupportBle = bleDeviceManager.isSupportBle
        if (isSupportBle) {
            // 已经打开蓝牙
            if (isBluetoothEnabled()) {
                json.put("code", 0)
                context?.success(json)
            } else {
                json.put("code", 110)
                json.put("msg", "ble is disable")
                context?.error(json)
            }
        } else {
            json.put("code", 110)
            json.put("msg", "not Support Ble")
            context?.error(json)
        }
    }

    /**
     * Unless an exception is thrown, the answer goes through success with result true or false;
     * msg is the same in both branches.
     */
    private fun checkBleOpen(result: CallbackContext?) {
        val json = JSONObject()
        try {
            if (isBluetoothEnabled()) {
                json.put("result", true)
                json.put("msg", "成功")
            } else {
                json.put("result", false)
                json.put("msg", "成功")
            }
            result?.success(json)
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * result is true only when both fine and coarse location are granted, so a coarse-only grant
     * reports false. Both outcomes go through success.
     */
    private fun checkBlePermission(result: CallbackContext?) {
        val fineLocationPermission = ContextCompat.checkSelfPermission(
            cordova.activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val coarseLocationPermission = ContextCompat.checkSelfPermission(
            cordova.activity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        //有权限
        val json = JSONObject()
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            json.put("result", true)
            json.put("msg", "成功")
        } else {
            json.put("result", false)
            json.put("msg", "成功")
        }
        result?.success(json)
    }

    /**
     * Handles connectAfterSales with the same permission and adapter checks as
     * handleNewBleConnection, then runs the same name-based scan. The after-sales or normal
     * connect path is chosen later, from the matched device's isAfterSales flag.
     */
    private fun connectAfterSalesWithPermission(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            // 动态申请位置权限
            MideaCommonPluginImpl.requestBluetoothPermission(
                cordova.activity,
                object : MideaCommonPluginImpl.OnPermissionListener {
                    override fun callBack(ok: Boolean) {
                        if (ok) {
                            //判断蓝牙是否打开
                            if (isBluetoothEnabled()) {
                                handleNewDirectBleConnect(args, result)
                            } else {
                                json.put("code", bluetoothOffCode)
                                json.put("msg", "蓝牙没开启")
                                result?.error(json)
                            }
                        } else {
                            json.put("code", locationDeniedCode)
                            json.put("msg", "无定位权限")
                            result?.error(json)
                        }
                    }
                })
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * Binds and connects a device already in scanInfoMap. startBleBind receives null scan info and
     * looks the mac up itself, so the mac must match the scan key exactly; no colon formatting is
     * applied.
     */
    private fun connect(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            if (args != null && args.length() > 0) {
                // optJSONObject returns null when the first element is not an object. The call on
                // obj then throws, and the catch below reports unknownErrorCode.
                val obj = args.optJSONObject(0)
                val mac = obj.optString("mac", "")
                if (mac.isNotEmpty()) {
                    // Set before binding so that bind, connect and later data results all reach
                    // this caller.
                    pendingCallback = result
                    startBleBind(null, mac)
                } else {
                    // Validation errors here are sent as plain strings, not in the JSON shape used
                    // elsewhere.
                    result?.error("mac参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * 手动输入蓝牙名称一键连接
     */
    private fun handleNewDirectBleConnect(args: JSONArray?, result: CallbackContext?) {
        // Reads name and an optional timeout in seconds; optInt gives 30 when the key is missing
        // or not a number. scanDevices then binds and connects the first device whose advertised
        // name matches.
        val json = JSONObject()
        try {
            // 获取 JSON 数据
            if (args == null || args.length() == 0) {
                json.put("code", paramErrorCode)
                json.put("msg", "参数不能为空")
                result?.error(json)
                return
            }

            val obj = args.optJSONObject(0)
            val name = obj.optString("name", "")
            val timeout = obj.optInt("timeout", 30)

            // 验证名称是否为空
            if (name.isEmpty()) {
                json.put("code", paramErrorCode)
                json.put("msg", "蓝牙名称为空")
                result?.error(json)
                MLog.i(logTag, "handleNewDirectBleConnect error:蓝牙名称为空")
                return
            }
            // scanDevices makes result the pendingCallback, so scan, bind and connect outcomes all
            // come back to this caller.
            scanDevices(timeout, name, result)
        } catch (e: Throwable) {
            // An unexpected exception here reports connectFailCode, unlike the unknownErrorCode
            // used by most other handlers.
            json.put("code", connectFailCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * Disconnects an after-sales device using the mac as given. No colon formatting is applied and
     * no listener is removed.
     */
    private fun disConnectAfterSales(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            //必须有一个参数
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                val mac = obj.optString("mac", "")
                if (mac.isNotEmpty()) {
                    pendingCallback = result
                    disconnectAfterSalesDevice(mac, json, result)
                } else {
                    result?.error("mac参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * When a mac is supplied, disconnects by its colon-formatted form. optString without a default
     * gives an empty string for a missing key, and that falls back to currentMac through
     * disconnectCurrent.
     */
    private fun disConnect(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                val mac = obj.optString("mac")
                val really = getReallyMac(mac)
                if (really.isNotEmpty()) {
                    MSDeviceDirectConnection.getInstance().disconnect(really)
                    // removeAllListeners works on currentMac, which need not equal the mac just
                    // disconnected.
                    removeAllListeners()
                    result?.success()
                } else {
                    disconnectCurrent(result)
                }
            } else {
                disconnectCurrent(result)
            }
        } catch (e: Throwable) {
            json.put("code", -1)
            json.put("msg", "disconnect fail:" + e.message)
            result?.error(json)
        }
    }

    /**
     * Converts every stored scan result to BleScanInfo and returns the list as a Gson-built JSON
     * string, so JavaScript receives a string to parse rather than an array. An empty map yields
     * "[]".
     */
    private fun getScanList(context: CallbackContext?) {
        val json = JSONObject()
        try {
            val arrays =
                scanInfoMap.values.map { convertScanInfo(it) }.toList()
            context?.success(Gson().toJson(arrays))
        } catch (e: Throwable) {
            json.put("code", -1)
            json.put("msg", "getScanList fail:" + e.message)
            context?.error(json)
        }
    }

    private fun openBlue(context: CallbackContext?) {
        val json = JSONObject()
        // Enabling goes through the SDK. offSuccess is treated as a failure to open and mapped to
        // unknownErrorCode.
        MSBLEDeviceManager.getInstance().enableBle(object : MSBleOpenListener {
            override fun onSuccess() {
                json.put("code", 0)
                context?.success(json)
            }

            override fun offSuccess() {
                json.put("code", unknownErrorCode)
                json.put("msg", "蓝牙打开失败")
                context?.error(json)
            }
        })
    }

    /**
     * Enables the adapter through the platform API. success is sent right after enable() is
     * called, without waiting for the adapter to turn on.
     */
    private fun openBle(context: CallbackContext?) {
        val json = JSONObject()
        try {
            val bluetoothManager: BluetoothManager =
                cordova.activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // The adapter is assigned to a non-null type, so a device with no adapter throws here
            // and the catch below reports unknownErrorCode.
            val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
            val bluetoothConnectPermission = ContextCompat.checkSelfPermission(
                cordova.activity,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            // On Android 12 and later, enabling the adapter requires the BLUETOOTH_CONNECT
            // permission. When it is missing,
            // the result is still reported through success, with locationDeniedCode in the code
            // field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                bluetoothConnectPermission == PackageManager.PERMISSION_GRANTED) {
                json.put("code", 0)
                json.put("msg", "")
                bluetoothAdapter.enable()
                context?.success(json)
            } else {
                json.put("code", locationDeniedCode)
                json.put("msg", "缺失蓝牙连接权限")
                context?.success(json)
            }
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            context?.error(json)
        }
    }

    /**
     * Reconnects an after-sales device without binding again. The mac must be in scanInfoMap from
     * an earlier scan; otherwise the caller gets a string error asking for a scan first.
     */
    private fun reConnectAfterSales(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            var mac: String
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                mac = obj.optString("mac", "")
                if (mac.isNotEmpty()) {
                    pendingCallback = result
                    val msBleScanInfo = getMSBleScanInfo(mac)
                    if (msBleScanInfo == null) {
                        result?.error("请先执行扫描")
                    } else {
                        connectAfterSales(msBleScanInfo, json)
                    }
                } else {
                    result?.error("mac参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("code", connectFailCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * 普通连接重连
     */
    private fun reConnect(args: JSONArray?, result: CallbackContext?) {
        // Skips the scan and bind steps. With a mac and token from an earlier connect result, it
        // goes straight to the normal direct connect path.
        val json = JSONObject()
        try {
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                val mac = obj.optString("mac", "")
                val ssid = obj.optString("ssid", "")
                val token = obj.optString("token", "")
                // mac and token are required; ssid may be empty because it is only echoed back in
                // the result.
                if (mac.isNotEmpty() && token.isNotEmpty()) {
                    pendingCallback = result
                    startBleConnect(mac, ssid, token)
                } else {
                    result?.error("mac和token参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * Reads the power and module versions of an after-sales device, passing the mac unformatted.
     * VersionCallback receives this json and callback to report the outcome.
     */
    private fun readDeviceVersionAfterSales(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            var mac: String
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                mac = obj.optString("mac", "")
                if (mac.isNotEmpty()) {
                    pendingCallback = result
                    readFirmware(mac, json, result)
                } else {
                    result?.error("mac参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("code", readDeviceVersionErrorCode)
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * Reads the device SN over the after-sales connection. SnCallback receives the json and
     * callback to report the outcome.
     */
    private fun readSnAfterSales(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            var mac: String
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                mac = obj.optString("mac", "")
                if (mac.isNotEmpty()) {
                    pendingCallback = result
                    readSn(mac, json, result)
                } else {
                    result?.error("mac参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }

    /**
     * Sends a reset to an after-sales device through reSetDevice. ActionCallback receives the json
     * and callback to report the outcome.
     */
    private fun resetDeviceAfterSales(args: JSONArray?, result: CallbackContext?) {
        val json = JSONObject()
        try {
            var mac: String
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                mac = obj.optString("mac", "")
                if (mac.isNotEmpty()) {
                    pendingCallback = result
                    reSetDevice(mac, json, result)
                } else {
                    result?.error("mac参数不能为空")
                }
            } else {
                result?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("msg", e.message.toString())
            result?.error(json)
        }
    }


    /**
     * Starts a permission request and hands its outcome to ScanPermissionListener together with
     * this plugin, the json and the callback. Only a failure to start the request is reported
     * here.
     */
    private fun startScan(context: CallbackContext?) {
        val json = JSONObject()
        try {
            //动态申请权限
            MideaCommonPluginImpl.requestBluetoothPermission(
                cordova.activity,
                ScanPermissionListener(this, json, context)
            )
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            context?.error(json)
        }
    }

    /**
     * Stops any running scan, then disconnects either the given mac (colon-formatted) or, with no
     * args, the device matched by the last name scan.
     */
    private fun bleConnectionStop(args: JSONArray?, context: CallbackContext?) {
        val json = JSONObject()
        try {
            //打断扫描
            MSBLEDeviceManager.getInstance().stopScan()
            if (args == null || args.length() == 0) {
                // matchedScanInfo is set only when scanDevices finds a name match.
                if (matchedScanInfo != null) {
                    MSDeviceDirectConnection.getInstance().disconnect(matchedScanInfo?.mac)
                    //断开并注销掉所有回调
                    removeAllListeners()
                } else {
                    //参数为空
                    json.put("code", paramErrorCode)
                    json.put("msg", "params is empty")
                    context?.error(json)
                }
            } else {
                val obj = args.optJSONObject(0)
                val mac = obj.optString("mac")
                val really = getReallyMac(mac)
                MSDeviceDirectConnection.getInstance().disconnect(really)
                removeAllListeners()
            }
            context?.success()
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            context?.error(json)
        }
    }

    /**
     * Only stops the SDK scan; scanInfoMap and pendingCallback are left as they are.
     */
    private fun stopScan(context: CallbackContext?) {
        val json = JSONObject()
        try {
            //打断扫描
            MSBLEDeviceManager.getInstance().stopScan()
            context?.success()
        } catch (e: Throwable) {
            json.put("code", unknownErrorCode)
            json.put("msg", e.message.toString())
            context?.error(json)
        }
    }

    /**
     * 发送指令通用方法
     * @param args args
     * @param context 接口回调
     */
    private fun writeData(args: JSONArray?, context: CallbackContext?) {
        // Writes a hex command to a directly connected device. An empty mac falls back to
        // currentMac; otherwise the mac is colon-formatted. For example, command "A1FF" is
        // lowercased to "a1ff" and sent as the bytes 0xA1 and 0xFF.
        val json = JSONObject()
        try {
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                val mac = obj.optString("mac", "")
                val command = obj.optString("command")
                val really = if (mac.isEmpty()) {
                    currentMac
                } else {
                    getReallyMac(mac)
                }
                // 转换为byte数组后，使用该方法发送即可
                MSDeviceDirectConnection.getInstance().directBleWriteData(really,
                    hexToBytes(command.lowercase(Locale.getDefault())), object : MSCallback {

                        override fun onError(msErrorMessage: MSErrorMessage?) {
                            // The write outcome answers this request's context directly, not
                            // pendingCallback, so it does not reach the connect caller.
                            context?.error("指令发送失败")
                            MLog.i(logTag, "directBleWriteData onError ${msErrorMessage.toString()}")
                        }

                        override fun onComplete() {
                            context?.success()
                            MLog.i(logTag, "directBleWriteData onComplete success")
                        }

                    })
            } else {
                context?.error("指令参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("code", -1)
            json.put("msg", "writeData fail:" + e.message)
            context?.error(json)
        }
    }

    /**
     * Unlike writeData, the data string is not hex-decoded. toByteArray encodes its characters as
     * UTF-8, so "A1" is sent as the two bytes 0x41 and 0x31.
     */
    private fun writeDataAfterSales(args: JSONArray?, context: CallbackContext?) {
        var mac: String
        val json = JSONObject()
        try {
            if (args != null && args.length() > 0) {
                val obj = args.optJSONObject(0)
                mac = obj.optString("mac", "")
                val command = obj.optString("data")
                if (mac.isNotEmpty()) {
                    if (command.isNotEmpty()) {
                        // pendingCallback switches to this caller, so later transport data pushed
                        // by handleTransportData also arrives here.
                        pendingCallback = context
                        transportData(mac, command.toByteArray(), json, context)
                    } else {
                        context?.error("byteArray参数不能为空")
                    }
                } else {
                    context?.error("mac参数不能为空")
                }
            } else {
                context?.error("mac参数不能为空")
            }
        } catch (e: Throwable) {
            json.put("code", -1)
            json.put("msg", e.message.toString())
            context?.error(json)
        }
    }


    /**************************************中间调用方法*****************************************/
    private fun hexToBytes(hex: String): ByteArray {
        // Decodes two hex digits per byte, high nibble first. A trailing odd character is ignored
        // because the size is length / 2, so "a1f" yields the single byte 0xA1.
        val byteArray = ByteArray(hex.length / 2)
        for (i in byteArray.indices) {
            // Example for "1f": hexCharToInt gives 1 and 15, and (1 shl 4) or 15 is 31, stored as
            // byte 0x1F.
            byteArray[i] = (hexCharToInt(hex[i * 2]) shl 4 or hexCharToInt(hex[i * 2 + 1])).toByte()
        }
        return byteArray
    }

    private fun hexCharToInt(c: Char): Int {
        // Looks the character up in the lowercase digit string, so only 0-9 and a-f map to 0
        // through 15; any other character gives -1.
        return "0123456789abcdef".indexOf(c).toByte().toInt()
    }

    /**
     * Registers a new connect-status callback for mac. If mac differs from currentMac, the
     * callback registered for currentMac is removed first, so callers must run this before
     * updating currentMac for the removal to target the old device.
     */
    private fun registerConnectStatus(mac: String) {
        if (currentMac != mac) {
            // 表示重新连接
            if (null != connectStatusCallback) {
                MSBLEDeviceManager.getInstance()
                    .removeConnectStatusChangeListener(currentMac, connectStatusCallback)
            }
        }
        connectStatusCallback = object : MSBleInfoCallback() {
            // A connection failure is pushed as disconnectCode without keepCallback, which closes
            // the pending JavaScript callback.
            override fun connectFail(errorMessage: MSErrorMessage?) {
                MLog.i(logTag, "MSBleInfoCallback connectFail：" + errorMessage.toString())
                val json = JSONObject()
                json.put("code", disconnectCode)
                json.put("msg", "蓝牙已断开")
                val result =
                    PluginResult(PluginResult.Status.ERROR, json)
                pendingCallback?.sendPluginResult(result)
            }

            // Connect success is only logged; the connect flows send their own result.
            override fun connectSuccess(gatt: BluetoothGatt?) {
                MLog.i(logTag, "MSBleInfoCallback connectSuccess")
            }
        }
        // 注册成功回调
        MSBLEDeviceManager.getInstance().addConnectStatusChangeListener(mac, connectStatusCallback)
    }

    /**
     * 初始化SDK
     */
    private fun initSdk() {
        // 1.设置AppId和AppKey
        val config = MSConfig()
        // initialize calls this when Cordova sets up the plugin, before any action reaches
        // execute. The SDK is started with the activity and the INLAND_OBM work mode.
        config.appId = appId
        config.appKey = appKey
        // 2.初始化
        config.enableLog = true
        // 在此处初始化
        MSInterface.getInstance().initSDK(cordova.activity, MSInterface.WorkMode.INLAND_OBM, config)
    }

    /**
     * 设置回调
     */
    private fun addStatusListener(really: String, isAfterSales: Boolean) {
        // Installs the data listener for one device: MSAfterSalesConnection for after-sales,
        // MSDeviceDirectConnection otherwise. Both forward data to handleTransportData. The
        // listener is stored in a field so removeAllListeners can unregister it later.
        val json = JSONObject()
        try {
            if (isAfterSales) {
                // The after-sales listener passes on the mac reported by the SDK, while the direct
                // listener below passes the mac it was registered under.
                afterSalesTransportListener = MSBleAfterSalesTransportListener { mac, code, data ->
                    handleTransportData(mac, code, data)
                }
                MLog.i("MSAfterSalesConnection addStatusChangeListener")
                MSAfterSalesConnection.getInstance()
                    .addStatusChangeListener(really, afterSalesTransportListener)
            } else {
                directStatusListener = object : MSBleDeviceStatusChangeListener {

                    // Errors and status changes from the direct listener are ignored; only data
                    // changes are forwarded.
                    override fun onError(isBind: MSErrorMessage?) {
                    }

                    override fun onStatusChange(data: Map<String, Any?>?) {
                    }

                    override fun onDataChange(code: Int, data: ByteArray?) {
                        handleTransportData(really, code, data)
                    }
                }
                MLog.i("addStatusChangeListener")
                MSDeviceDirectConnection.getInstance()
                    .addStatusChangeListener(really, directStatusListener)
            }
        } catch (e: Throwable) {
            // A registration failure is sent as listenerErrorCode without keepCallback, which ends
            // the pending callback.
            MLog.i("addStatusChangeListener Error:$e")
            json.put("code", listenerErrorCode)
            json.put("msg", "数据监听失败:" + e.message)
            val result = PluginResult(PluginResult.Status.ERROR, json)
            pendingCallback?.sendPluginResult(result)
        }
    }

    /**
     * Returns false when the device has no adapter or the adapter is off.
     */
    internal fun isBluetoothEnabled(): Boolean {
        val bluetoothManager =
            cordova.activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }


    /**
     * initSdk runs after super.initialize so that the cordova field, which supplies the activity,
     * is already set.
     */
    override fun initialize(cordova: CordovaInterface?, webView: CordovaWebView?) {
        super.initialize(cordova, webView)
        initSdk()
    }

    /**
     * Turns received bytes into a hex string, or an empty string for null data. It pushes the
     * string on pendingCallback with successCode and the SDK code, keeping the callback open for
     * further pushes.
     */
    private fun handleTransportData(really: String, code: Int, data: ByteArray?) {
        val json = JSONObject()
        val value = if (data != null) bytesToHex(data) else ""
        MLog.i(logTag, "onTransReceive")
        val msBleScanInfo = getMSBleScanInfo(really)
        // Data is forwarded when the device is not in the scan map, or when the SDK reports it
        // as connected; otherwise the data is dropped.
        if (msBleScanInfo == null || MSBLEDeviceManager.getInstance().isConnected(msBleScanInfo)) {
            // Example: the bytes 0x01 and 0xAB with SDK code 1 arrive in JavaScript as data "01ab"
            // and sdkCode 1.
            json.put("code", successCode)
            json.put("data", value)
            json.put("msg", "数据回传成功")
            json.put("sdkCode", code)
            val result = PluginResult(PluginResult.Status.OK, json)
            result.keepCallback = true
            pendingCallback?.sendPluginResult(result)
        }
    }

    //售后控制-读取设备电源与模块版本号
    //售后流程（直连）
    private fun readFirmware(really: String, json: JSONObject, result: CallbackContext?) {
        // The after-sales read and reset calls pass the mac exactly as the caller gave it, without
        // colon formatting.
        MSAfterSalesConnection.getInstance()
            .readFirmware(really, VersionCallback(json, result))
    }

    //售后控制-读取设备SN
    //售后流程（直连）
    private fun readSn(really: String, json: JSONObject, result: CallbackContext?) {
        MSAfterSalesConnection.getInstance().readSn(really, SnCallback(json, result))
    }

    /**
     * Unregisters every stored listener under currentMac, then clears the three listener fields
     * even when currentMac is null. Exceptions are caught and ignored; if a removal throws, the
     * fields are not cleared.
     */
    private fun removeAllListeners() {
        MLog.i("removeWholeListener")

        // 移除蓝牙连接状态改变监听
        //普通流程（直连）
        try {
            if (null != currentMac) {
                if (connectStatusCallback != null) {
                    MSBLEDeviceManager.getInstance()
                        .removeConnectStatusChangeListener(currentMac, connectStatusCallback)
                }

                // 移除蓝牙数据回传监听
                //普通流程（直连）
                if (directStatusListener != null) {
                    MSDeviceDirectConnection.getInstance()
                        .removeStatusChangeListener(currentMac, directStatusListener)
                }

                // 售后控制-移除蓝牙数据回传监听
                //售后流程（直连）
                if (afterSalesTransportListener != null) {
                    MSAfterSalesConnection.getInstance()
                        .removeStatusChangeListener(currentMac, afterSalesTransportListener)
                }
            }
            // After clearing, registerConnectStatus finds no earlier callback to remove.
            connectStatusCallback = null
            directStatusListener = null
            afterSalesTransportListener = null
        } catch (e: Throwable) {
        }
    }

    //恢复出厂设置
    //售后控制-重置设备
    private fun reSetDevice(really: String, json: JSONObject, result: CallbackContext?) {
        MSAfterSalesConnection.getInstance().reSet(really, ActionCallback(json, result))
    }


    /**
     * Binds a scanned device without account authorization, then connects to it. Scan info comes
     * from the argument or, when that is null, from scanInfoMap by mac; a device missing from both
     * gets bindErrorCode. isAfterSales is passed through to startBleConnect.
     */
    private fun startBleBind(
        msBleScanInfo: MSBleScanInfo?,
        mac: String,
        isAfterSales: Boolean = false
    ) {
        val json = JSONObject()
        try {
            MLog.i("startBleBind---start")
            val scan = msBleScanInfo ?: getMSBleScanInfo(mac)
            if (scan == null) {
                json.put("code", bindErrorCode)
                json.put("msg", "蓝牙绑定失败,未找到该扫描对象")
                val result = PluginResult(PluginResult.Status.ERROR, json)
                pendingCallback?.sendPluginResult(result)
            } else {
                //开始绑定
                val muCloudBleInfo = MSDeviceBleConfigParams()
                muCloudBleInfo.context = cordova.activity
                muCloudBleInfo.msBleScanInfo = scan
                muCloudBleInfo.bindActionType =
                    MSBLEBindActionType.BIND_WITHOUT_AUTH
                muCloudBleInfo.bleSecondConfigType =
                    MSBleSecondConfigType.AUTH_CONNECT
                // Any configuration already running in the SDK is stopped before this one starts.
                MSDeviceConfigManager.getInstance().stopConfigureDevice()
                MSDeviceConfigManager.getInstance()
                    .startConfigureDevice(muCloudBleInfo,
                        MSDeviceConfigType.MSDeviceBindBluetooth, object :
                            MSProgressCallback<MSDevice?, MSDeviceConfigStep?>() {
                            override fun onComplete(deviceInfo: MSDevice?) {
                                //设备绑定成功
                                MLog.i("startBleBind---onComplete")
                                // A null device from the SDK produces no result, so nothing is
                                // sent to the caller.
                                if (deviceInfo != null) {
                                    try {
                                        // deviceID is set to the mac before the device is added to
                                        // the control manager. currentMac is set before
                                        // connecting, so the disconnect and write fallbacks target
                                        // this device.
                                        deviceInfo.deviceID = deviceInfo.mac
                                        MSDeviceControlManager.getInstance().addDevice(deviceInfo)
                                        currentMac = deviceInfo.mac
                                        val ssid = deviceInfo.deviceSSID
                                        // The bind result supplies the SSID and BLE token used for
                                        // the connect step.
                                        val token = deviceInfo.bleToken
                                        startBleConnect(deviceInfo.mac, ssid, token, isAfterSales)
                                    } catch (t: Throwable) {
                                        json.put("code", bindErrorCode)
                                        json.put("msg", "绑定失败:" + t.message)
                                        val result = PluginResult(
                                            PluginResult.Status.ERROR,
                                            json
                                        )
                                        pendingCallback?.sendPluginResult(result)
                                    }
                                }
                            }

                            override fun onError(msErrorMessage: MSErrorMessage?) {
                                //绑定设备失败
                                json.put("code", bindErrorCode)
                                json.put("msg", "蓝牙绑定失败")
                                json.put("sdkCode", msErrorMessage?.errorCode)
                                json.put("sdkMsg", msErrorMessage?.errorMessage)
                                val result = PluginResult(
                                    PluginResult.Status.ERROR,
                                    json
                                )
                                pendingCallback?.sendPluginResult(result)
                            }

                            // Progress steps are only logged, not sent to JavaScript.
                            override fun onProgressUpdate(type: MSDeviceConfigStep?) {
                                //绑定进度
                                MLog.i(logTag, "DeviceConfigStep:" + type?.stepName)
                            }
                        })
            }
        } catch (e: Throwable) {
            json.put("code", bindErrorCode)
            json.put("msg", "绑定失败:" + e.message)
            val result = PluginResult(
                PluginResult.Status.ERROR,
                json
            )
            pendingCallback?.sendPluginResult(result)
        }
    }

    /**
     * Chooses the connect path. The after-sales path needs the device in scanInfoMap under the
     * unformatted mac and sends nothing if it is missing. The normal path uses the colon-formatted
     * mac and can connect without scan info.
     */
    private fun startBleConnect(
        mac: String,
        ssid: String?,
        token: String,
        isAfterSales: Boolean = false
    ) {
        val json = JSONObject()
        try {
            MLog.i("startBleConnect---")
            val really = getReallyMac(mac)
            if (isAfterSales) {
                //售后流程
                val msBleScanInfo = getMSBleScanInfo(mac)
                if (msBleScanInfo != null) {
                    connectAfterSales(msBleScanInfo, json)
                }
            } else {
                //普通流程
                connectDirect(json, really, ssid, token)
            }
        } catch (e: Throwable) {
            json.put("code", connectFailCode)
            json.put("msg", "蓝牙连接失败:" + e.message)
            val result = PluginResult(PluginResult.Status.ERROR, json)
            pendingCallback?.sendPluginResult(result)
        }
    }

    /**
     * Scans all module types for up to time seconds, storing each new device and binding the first
     * one whose name matches. result becomes pendingCallback, and scanInfoMap is cleared so it
     * holds only this scan's devices.
     */
    private fun scanDevices(time: Int, name: String, result: CallbackContext?) {
        pendingCallback = result
        val json = JSONObject()
        try {
            scanTimeout = time
            // Start time in milliseconds; onStopScan reads it to decide whether the scan ran out
            // of time.
            scanStartTime = System.currentTimeMillis()
            // 先清空列表
            scanInfoMap.clear()
            //开始扫描
            MSBLEDeviceManager.getInstance().startScan(
                MSBLEModuleType.ALL,
                scanTimeout,
                object : MSBleScanCallback() {
                    // Scan errors go to the result captured at call time, not to pendingCallback,
                    // which a later request may have replaced.
                    override fun onError(errorMessage: MSErrorMessage?) {
                        json.put("code", scanErrorCode)
                        json.put("msg", "扫描蓝牙设备异常")
                        json.put("sdkCode", errorMessage?.errorCode)
                        json.put("sdkMsg", errorMessage?.errorMessage)
                        val pluginResult = PluginResult(
                            PluginResult.Status.ERROR,
                            json
                        )
                        result?.sendPluginResult(pluginResult)
                    }

                    override fun onStopScan() {
                        super.onStopScan()
                        MLog.i("onStopScan")
                        //判断是否超时
                        val timeCount = (System.currentTimeMillis() - scanStartTime) / 1000
                        if (scanStartTime != 0L && timeCount >= scanTimeout) {
                            //蓝牙扫描超时
                            json.put("code", scanTimeoutCode)
                            json.put("msg", "扫描超时,未找到目标设备")
                            val result = PluginResult(
                                PluginResult.Status.ERROR,
                                json
                            )
                            pendingCallback?.sendPluginResult(result)
                        }
                    }

                    override fun onComplete(info: MSBleScanInfo?) {
                        //扫描回调
                        MLog.i("扫描信息:$info")
                        // The first scan record for each mac is kept; later repeats for the same
                        // mac do not replace it.
                        if (info != null) {
                            //过滤多次结果返回（首次正常返回由于多次搜索 导致会调用多次）
                            if (!scanInfoMap.containsKey(info.mac)) {
                                // 存储设备信息
                                scanInfoMap[info.mac] = info
                            }
                            /**
                             * 兼容处理
                             * 跟新返回的name 为 Midea0x171F
                             * 以前的为Midea171F
                             */
                            var dealName = name
                            // A name given with "0x", such as "AB0x12", is also tried as "AB12",
                            // so devices advertising either form match.
                            if (dealName.contains("0x")) {
                                dealName = dealName.replace("0x", "")
                            }
                            //用户输入名称
                            val isFull = info.name.equals(name, ignoreCase = true) ||
                                    info.name.equals(dealName, ignoreCase = true)
                            val isIncomplete = info.name.endsWith(name, ignoreCase = true) ||
                                    info.name.endsWith(dealName, ignoreCase = true)
                            if (isFull || isIncomplete) {
                                MLog.i("匹配到设备:$info")
                                // The match is saved for bleConnectionStop and scanning stops.
                                // Binding then starts, and the device's isAfterSales flag chooses
                                // the connect path.
                                matchedScanInfo = info
                                MSBLEDeviceManager.getInstance().stopScan()
                                val mac = info.mac
                                startBleBind(info, mac, isAfterSales = info.isAfterSales)
                            }
                        }
                    }
                })
        } catch (e: Throwable) {
            json.put("code", scanErrorCode)
            json.put("msg", "扫描失败:" + e.message)
            val result = PluginResult(
                PluginResult.Status.ERROR,
                json
            )
            pendingCallback?.sendPluginResult(result)
        }
    }

    /**
     * Copies scan fields into BleScanInfo for getScanList. mac fills both wifiMac and mac, and
     * isFunctionSetEnable maps to functionSetEnable.
     */
    internal fun convertScanInfo(msBleScanInfo: MSBleScanInfo): BleScanInfo {
        val bleScanInfo = BleScanInfo()
        bleScanInfo.name = msBleScanInfo.name
        bleScanInfo.sn8 = msBleScanInfo.sn8
        bleScanInfo.bleConfiged = msBleScanInfo.bleConfiged
        bleScanInfo.wifiConfiged = msBleScanInfo.wifiConfiged
        bleScanInfo.wifiConfigable = msBleScanInfo.wifiConfigable
        bleScanInfo.bleConfigable = msBleScanInfo.bleConfigable
        bleScanInfo.wifiMac = msBleScanInfo.mac
        bleScanInfo.mac = msBleScanInfo.mac
        bleScanInfo.rssi = msBleScanInfo.rssi
        bleScanInfo.proRssi = msBleScanInfo.proRssi
        bleScanInfo.lastFourForSn = msBleScanInfo.lastFourForSn
        bleScanInfo.proVersion = msBleScanInfo.proVersion
        bleScanInfo.deviceBletype = msBleScanInfo.deviceBletype
        bleScanInfo.deviceId = msBleScanInfo.deviceId
        bleScanInfo.isBleController = msBleScanInfo.isBleController
        bleScanInfo.isBleConfigLight = msBleScanInfo.isBleConfigLight
        bleScanInfo.functionSetEnable = msBleScanInfo.isFunctionSetEnable
        bleScanInfo.isSupportMesh = msBleScanInfo.isSupportMesh
        bleScanInfo.isSupportMesh3 = msBleScanInfo.isSupportMesh3
        return bleScanInfo
    }

    private fun transportData(mac: String, byteArray: ByteArray, json: JSONObject,
                              result: CallbackContext?
    ) {
        // Sends raw bytes over the after-sales connection. ControlCallback receives the json and
        // callback to report the outcome.
        MSAfterSalesConnection.getInstance()
            .transport(mac, byteArray, ControlCallback(json, result))
    }


    private fun getMSBleScanInfo(mac: String?): MSBleScanInfo? {
        // Returns the stored scan info whose key equals mac exactly, case and separators included.
        // A null, empty or unknown mac gives null; map keys are unique, so at most one entry
        // matches.
        if (mac.isNullOrEmpty()) return null
        var msBleScanInfo: MSBleScanInfo? = null
        val beepGroup =
            scanInfoMap.filter { it.key == mac }
        val infoList =
            beepGroup.map { it.value }
        if (infoList.isNotEmpty()) {
            msBleScanInfo = infoList[0]
        } else {
            MLog.i(
                logTag,
                "getMSBleScanInfo mac:$mac 获取MSBleScanInfo时为null"
            )
        }
        return msBleScanInfo
    }


    /**
     * mac地址处理
     * 平台传 54303ea17d9c 需要变成 54:30:3e:a1:7d:9c
     */
    private fun getReallyMac(mac: String): String {
        // A mac that already contains a colon is returned unchanged. Otherwise a colon is inserted
        // after every two characters except the last group, so "a1b2c" becomes "a1:b2:c" and an
        // empty string stays empty.
        return if (!mac.contains(":")) {
            val groupMac = mac.replace(".{2}(?!$)".toRegex(), "$0:")
            groupMac
        } else {
            mac
        }
    }


    /***
     * 执行mui的接口，通过判断action的只来控制当前应该触发那个操作
     * **/
    override fun execute(
        action: String?,
        args: JSONArray?,
        callbackContext: CallbackContext?
    ): Boolean {
        // Each known action goes to its handler and returns true, which tells Cordova the action
        // was accepted; results arrive later through the callback. Any other action is passed to
        // the base class.
        MLog.i("execute:$action----->args:$args")
        when (action) {
            bleConnectionAction -> {
                handleNewBleConnection(args, callbackContext)
                return true
            }

            getScanListAction -> {
                getScanList(callbackContext)
                return true
            }

            checkBleOpenAction -> {
                checkBleOpen(callbackContext)
                return true
            }

            openBleAction -> {
                openBle(callbackContext)
                return true
            }

            checkBlePermissionAction -> {
                checkBlePermission(callbackContext)
                return true
            }

            isBleEnableAction -> {
                isBleEnable(callbackContext)
                return true
            }

            openBlueAction -> {
                openBlue(callbackContext)
                return true
            }

            bleStopAction -> {
                bleConnectionStop(args, callbackContext)
                return true
            }

            disConnectAction -> {
                disConnect(args, callbackContext)
                return true
            }

            writeDataAction -> {
                writeData(args, callbackContext)
                return true
            }

            startScanAction -> {
                startScan(callbackContext)
                return true
            }

            stopScanAction -> {
                stopScan(callbackContext)
                return true
            }
            //蓝牙直连
            connectAction -> {
                connect(args, callbackContext)
                return true
            }
            reConnectAction -> {
                reConnect(args, callbackContext)
                return true
            }
            // 售后流程 直连start
            connectAfterSalesAction -> {
                connectAfterSalesWithPermission(args, callbackContext)
                return true
            }
            reConnectAfterSalesAction -> {
                reConnectAfterSales(args, callbackContext)
                return true
            }
            disConnectAfterSalesAction -> {
                disConnectAfterSales(args, callbackContext)
                return true
            }
            writeDataAfterSalesAction -> {
                writeDataAfterSales(args, callbackContext)
                return true
            }
            // 售后流程 直连end
            // 售后流程 控制项
            readSnAfterSalesAction -> {
                readSnAfterSales(args, callbackContext)
                return true
            }
            readDeviceVersionAfterSalesAction -> {
                readDeviceVersionAfterSales(args, callbackContext)
                return true
            }
            resetDeviceAfterSalesAction -> {
                resetDeviceAfterSales(args, callbackContext)
                return true
            }
            // 售后流程 直连end

        }
        return super.execute(action, args, callbackContext)
    }

    /**
     * On destroy, the listeners stored for currentMac are unregistered; no connection is closed
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAllListeners()
    }
}
