/*
 * Bridges the device's Bluetooth adapter to JavaScript through three Cordova actions: watch
 * whether Bluetooth is on, scan for nearby devices, and stop the scan. pluginInitialize fetches
 * the default adapter and registers one broadcast receiver, and that receiver drives both
 * callbacks. Adapter state broadcasts go to the watcher context. Discovered devices go into a
 * shared address-to-name map, and the whole map is resent to the scan context after each change.
 * Both contexts keep their callback open for repeated results, and a newer call to the same action
 * replaces the stored context.
 */
package com.branoro.web.plugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.drarezo.log.MLog
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

class BluetoothPlugin : CordovaPlugin() {
    /**
     * Null on a device without Bluetooth; the scan action then does nothing and the watcher
     * reports 0.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    private lateinit var bluetoothManager: BluetoothManager

    /**
     * Last state sent to the watcher; starts false, so an adapter that is off at startup reports
     * nothing until a watcher asks with always set.
     */
    private var isBluetoothEnable = false
    // Set while a scan waits for the adapter that enable() is turning on
    private var scanWhenEnabled = false
    /**
     * Receives every list update of the current scan until the next scan call replaces it.
     */
    private var scanCallbackContext: CallbackContext? = null
    private var watchBluetoothEnableContext: CallbackContext? = null

    //广播接收器
    private lateinit var bluetoothReceiver: BroadcastReceiver
    /**
     * Devices of the current scan keyed by MAC address, so a device seen twice is stored once;
     * cleared at the start of each scan.
     */
    private val bluetoothList = HashMap<String, String>()

    private var runnable: Runnable = Runnable {
        bluetoothAdapter?.cancelDiscovery()
    }

    /**
     * Called once from pluginInitialize, so the receiver is in place before any action can run.
     */
    private fun initBluetoothReceiver() {
        //设置广播信息过滤
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)            //发现新设备
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)   //蓝牙设备状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)       //本地蓝牙状态改变
        //新建广播接收器
        bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        onBluetoothStateChange()
                        // The flag is cleared before re-running the scan action with the saved
                        // context, so later state broadcasts do not start another scan.
                        if (scanWhenEnabled && bluetoothAdapter!!.isEnabled) {
                            scanWhenEnabled = false
                            execute(ACTION_SCAN_BLUETOOTH_LIST, JSONArray(), scanCallbackContext)
                        }
                    }

                    BluetoothDevice.ACTION_FOUND -> {//发现新设备
                        // Size is compared around the put so only a new address triggers
                        // onScanResult; a repeat broadcast for a known address just overwrites its
                        // name silently.
                        val originSize = bluetoothList.size
                        //获取蓝牙设备
                        val bluetoothDevice =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                        // Devices without a name are left out of the list entirely.
                        if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.name)) {
                            bluetoothList.put(bluetoothDevice.address, bluetoothDevice.name)
                        }

                        if (originSize != bluetoothList.size) {
                            onScanResult()
                        }
                    }

                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {//蓝牙设备状态改变
                    }

                }
            }
        }
        //使用registerReceiver()方法，传入该广播接收器和广播过滤器
        webView.context.registerReceiver(bluetoothReceiver, intentFilter)
    }

    /**
     * 蓝牙打开关闭通知
     */
    private fun onBluetoothStateChange(always: Boolean = false) {
        // Only a change from the last reported state is sent (or any state when always is set), so
        // repeated ACTION_STATE_CHANGED broadcasts do not flood the callback; a missing adapter
        // counts as disabled.
        val enable = bluetoothAdapter != null && bluetoothAdapter!!.isEnabled
        // Example: a new watcher with the adapter on gets 1 at once; switching Bluetooth off then
        // sends 0; a further state broadcast while still off sends nothing.
        if (always || this.isBluetoothEnable != enable) {
            this.isBluetoothEnable = enable
            val result = PluginResult(
                PluginResult.Status.OK, if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {
                    1
                } else {
                    0
                }
            )
            result.keepCallback = true
            watchBluetoothEnableContext?.sendPluginResult(result)
        }
    }

    /**
     * 蓝牙扫描结果回调
     */
    private fun onScanResult() {
        // The full list is sent each time, not only the new device, as objects {id: address,
        // name}; order follows HashMap iteration, not discovery order.
        val jsonArray = JSONArray()
        bluetoothList.forEach { item ->
            val itemJsonObject = JSONObject()
            itemJsonObject.put("id", item.key)
            itemJsonObject.put("name", item.value)
            jsonArray.put(itemJsonObject)
        }
        val result = PluginResult(PluginResult.Status.OK, jsonArray)
        result.keepCallback = true
        scanCallbackContext?.sendPluginResult(result)
    }


    /**
     * Returns true for the three known actions, even a scan on a device without an adapter, which
     * then gets no reply; other actions go to CordovaPlugin's default handling.
     */
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        when (action) {
            ACTION_WATCH_BLUETOOTH_ENABLE -> {
                // Registering a new watcher replaces the previous one, and the new one gets the
                // current state at once.
                watchBluetoothEnableContext = callbackContext
                onBluetoothStateChange(true)
                return true
            }

            ACTION_SCAN_BLUETOOTH_LIST -> {
                if (bluetoothAdapter != null) {
                    //启动蓝牙扫描
                    if (bluetoothAdapter!!.isEnabled.not()) {
                        // enable() returns before the adapter is on and the discovery below fails; the
                        // scan runs again from bluetoothReceiver once the adapter is on
                        scanWhenEnabled = bluetoothAdapter!!.enable()
                    }
                    // Stored before the discovery check, so a repeat call during a running scan
                    // moves later updates to the new context.
                    scanCallbackContext = callbackContext
                    if (bluetoothAdapter!!.isDiscovering.not()) {//正在扫描中的直接忽略
                        // Bonded devices are added first and sent once before discovery starts, so
                        // paired devices show up even when out of range.
                        bluetoothList.clear()
                        bluetoothAdapter!!.bondedDevices.forEach {
                            bluetoothList[it.address] = it.name
                        }
                        onScanResult()
                        bluetoothAdapter!!.startDiscovery()
                    }
                }
                return true
            }

            ACTION_STOP_SCAN_BLUETOOTH -> {
                // Leaves scanCallbackContext and bluetoothList as they are; the next scan clears
                // the list.
                bluetoothAdapter?.cancelDiscovery()
                return true
            }
        }
        return super.execute(action, args, callbackContext)
    }

    override fun onDestroy() {
        super.onDestroy()

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onDestroy from failing.
        try {
            webView.view.removeCallbacks(runnable)
            webView.context.unregisterReceiver(bluetoothReceiver)
        } catch (e: Throwable) {
            MLog.e(e)
        }
    }

    override fun pluginInitialize() {
        super.pluginInitialize()

        // Null when the device has no Bluetooth; the actions check for null before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        initBluetoothReceiver()
        //创建BluetoothManager
        bluetoothManager = cordova.activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    companion object {
        //扫描附近的蓝牙列表
        const val ACTION_SCAN_BLUETOOTH_LIST = "scanBluetoothList"

        // 主动停止扫描蓝牙
        const val ACTION_STOP_SCAN_BLUETOOTH = "stopScanBluetooth"

        //监听蓝牙的启用状态变化
        const val ACTION_WATCH_BLUETOOTH_ENABLE = "watchBluetoothEnable"
    }
}
