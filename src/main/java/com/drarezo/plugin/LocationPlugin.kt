/*
 * Exposes location keep-alive control to JavaScript through Cordova: execute dispatches on the
 * action string to start or stop the tracking helper, write upload settings into
 * LocationCollector.UploadPrefs, or report status and the latest location. Starting does not
 * answer at once. The callback is parked in a companion-level field shared by all instances, and
 * the EventBus handler onEvent later sends one result to it and clears it. A validity timer set
 * through the config action restarts tracking when a temporary interval expires, unless
 * lastSwitchTime has been reset to zero first, which cancels it.
 */
package com.drarezo.plugin

import android.app.ActivityManager
import android.content.Context
import android.os.CountDownTimer
import app.bridge.LocationCollector
import app.location.PluginErrorResult
import app.network.signal.KeepAliveState
import com.drarezo.log.MLog
import com.drarezo.loctrace.LocationTrackHelper
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 定位服务插件类
 *
 * 该插件提供定位服务的启动、停止、状态获取和配置设置功能
 * 作为Cordova插件，它处理来自JavaScript的调用请求
 */
class LocationPlugin : CordovaPlugin() {
    /**
     * Only one validity timer exists per plugin instance; startValidityTimer cancels the previous
     * one before replacing it.
     */
    private var countdownTimer: CountDownTimer? = null

    companion object LocationPluginCompanion {
        const val ACTION_START_KEEP_ALIVE = "startKeepLocationAlive"
        const val ACTION_STOP_KEEP_ALIVE = "stopKeepLocationAlive"
        const val ACTION_SET_CONFIG_VALUE = "setConfigValue"
        const val ACTION_GET_KEEP_ALIVE_STATUS = "getKeepLocationStatus"
        const val ACTION_GET_FINAL_LOCATION = "getFinalLocation"
        /**
         * 存储当前插件的回调上下文
         * 用于与Cordova框架的交互，确保异步操作能够正确地返回结果
         */
        private var currentCallback: CallbackContext? = null

        /**
         * 获取当前的回调上下文
         *
         * @return 当前的CallbackContext对象，如果无活动请求则可能为null
         */
        fun getCurrentCallback(): CallbackContext? {
            return LocationPlugin.currentCallback
        }

        /**
         * Compares class names against ActivityManager's running-service list; on Android O and
         * later that list only holds the caller's own services.
         */
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * 设置当前的回调上下文
         *
         * @param callbackContext 要设置的回调上下文
         */
        fun setCallbackContext(callbackContext: CallbackContext?) {
            LocationPlugin.currentCallback = callbackContext
        }
    }

    // 注册EventBus事件监听器
    private fun registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so this check makes repeated
        // starts harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    // 启动定位追踪服务
    private fun startLocationTracking() {
        // Does nothing while the plugin has no activity.
        this.cordova.activity?.let { activity ->
            registerEventBus()
            // 先停止现有的追踪再重新启动
            LocationTrackHelper.getInstance(activity).stopTracking()
            LocationTrackHelper.getInstance(activity).start()
        }
    }

    private fun startValidityTimer(duration: Long) {
        countdownTimer?.cancel()  // 清除之前的计时器
        // Example: validityPeriod 120 gives a 120,000 ms timer that ticks every 1,000 ms and
        // restarts tracking when it ends.
        countdownTimer = object : CountDownTimer(duration, 1000) { // 总时长，每秒触发一次
            override fun onTick(millisUntilFinished: Long) {
                // A config call carrying defaultFrequency or defaultIntervalMillis sets
                // lastSwitchTime to 0, so the next tick cancels the timer and onFinish never
                // restarts tracking.
                if (LocationCollector.UploadPrefs.lastSwitchTime == 0L) {
                    MLog.i("提前cancel")
                    cancel()
                }
            }

            override fun onFinish() {
                MLog.i("有效期${duration / 1000}s结束,重置服务恢复默认频率")
                startLocationTracking()
            }
        }
        countdownTimer?.start()
    }

    // 注销EventBus事件监听器
    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 执行来自JavaScript的Cordova插件指令
     *
     * @param action 要执行的动作指令
     * @param args 传递给动作的参数数组
     * @param callbackContext 用于发送结果回调的上下文对象
     * @return 总是返回true，表示已处理该指令
     * @throws JSONException 当JSON处理失败时可能抛出异常
     */
    @Throws(JSONException::class)
    override fun execute(
        action: String?,
        args: JSONArray?,
        callbackContext: CallbackContext?
    ): Boolean {
        MLog.i("调用--->$action")
        // Every branch returns true, and an unrecognised action falls through to the final return
        // true without any result being sent.
        when (action) {
            ACTION_START_KEEP_ALIVE -> {  // 执行保活服务
                val status = KeepAliveState.instance.getState()
                // When the keep-alive state is already running, the reply is an error carrying
                // keep-alive and state details instead of a second start.
                if (status == KeepAliveState.instance.getRunningState()) {
                    val startJson = JSONObject()
                    KeepAliveState.instance.putKeepAliveInfo(startJson)
                    KeepAliveState.instance.putStateInfo(status, startJson)
                    callbackContext?.error(startJson)
                } else {
                    registerEventBus()
                    LocationTrackHelper.getInstance(this.cordova.activity).start()
                    // No result is sent here; onEvent answers the stored callback later, and a new
                    // start replaces any callback still waiting.
                    LocationPlugin.currentCallback = callbackContext
                }

                return true
            }

            ACTION_SET_CONFIG_VALUE -> {  // 设置配置值
                // A null args skips this check, since null == 0 is false, and then falls through
                // to the plain success below.
                if (args?.length() == 0) {
                    callbackContext?.success()
                    return true
                }
                val obj = args?.optJSONObject(0)
                if (obj != null) {
                    // JSON keys map onto UploadPrefs fields whose names differ, e.g. isBanMusic
                    // sets locationEnabled; missing booleans default to false and overwrite the
                    // earlier values.
                    val isOnlyKeepLocation = obj.optBoolean("onlyLocation", false)
                    LocationCollector.UploadPrefs.autoUploadEnabled = isOnlyKeepLocation
                    LocationCollector.UploadPrefs.locationEnabled = obj.optBoolean("isBanMusic", false)
                    LocationCollector.UploadPrefs.backgroundEnabled = obj.optBoolean("isBanNotification", false)
                    LocationCollector.UploadPrefs.collecting = obj.optBoolean("isNotifyRefreshAddress", false)
                    LocationCollector.UploadPrefs.trackingEnabled = obj.optBoolean("ignoringBattery", false)
                    if(obj.has("continuousPositioningFrequency")){
                        // optInt yields 30 only if the value is present but not numeric; an
                        // explicit 0 leaves minIntervalSeconds unchanged.
                        val sec = obj.optInt("continuousPositioningFrequency", 30)
                        if (sec != 0) LocationCollector.UploadPrefs.minIntervalSeconds = sec
                    }
                    if(obj.has("priority")){
                        LocationCollector.UploadPrefs.priority = obj.optInt("priority")
                    }
                    if (obj.has("defaultFrequency")) {
                        LocationCollector.UploadPrefs.normalIntervalSeconds = obj.optInt("defaultFrequency")
                        // Zeroing lastSwitchTime ends any active validity period, as the timer's
                        // onTick checks for 0.
                        LocationCollector.UploadPrefs.lastSwitchTime = 0L
                    }
                    if (obj.has("defaultIntervalMillis")) {
                        // The incoming number is multiplied by 1000, so 5 is stored as 5000.
                        LocationCollector.UploadPrefs.normalIntervalMillis = obj.optLong("defaultIntervalMillis")*1000
                        LocationCollector.UploadPrefs.lastSwitchTime = 0L
                    }
                    if (obj.has("frequency")) {
                        // getInt throws JSONException for a non-numeric value, which leaves
                        // execute before the success callback, after the earlier fields have
                        // already been written.
                        val frequency = obj.getInt("frequency")
                        LocationCollector.UploadPrefs.boostIntervalSeconds = frequency
                    }
                    if (obj.has("intervalMillis")) {
                        val interval = obj.getInt("intervalMillis")
                        LocationCollector.UploadPrefs.boostIntervalMillis = interval * 1000L
                    }
                    if (obj.has("validityPeriod")) {
                        val validityPeriod = obj.getInt("validityPeriod")
                        MLog.i("此次频率设置有效期为:${validityPeriod}秒")
                        // validityPeriod is handled after defaultFrequency and
                        // defaultIntervalMillis, so within one call it sets lastSwitchTime again;
                        // e.g. 120 s stores now plus 120,000 ms.
                        LocationCollector.UploadPrefs.lastSwitchTime = System.currentTimeMillis()+validityPeriod*1000L
                        startValidityTimer(validityPeriod * 1000L)
                    }

                    if (obj.has("workTime")) {
                        val workTime = obj.optString("workTime")
                        // 使用 "-" 分割字符串
                        val parts = workTime.split("-")
                        if (parts.size >= 2) {
                            LocationCollector.UploadPrefs.serverUrl = parts[0]
                            LocationCollector.UploadPrefs.baseUrl = parts[1]
                        }
                    }

                }
                MLog.i("设置定位上传配置值")
                callbackContext?.success()
                return true
            }

            ACTION_STOP_KEEP_ALIVE->{
                // args?.length() is non-null only when args is non-null, which lets args be used
                // without ?. inside this block.
                if(args?.length()!=null && args.length()>0){
                    val obj = args.optJSONObject(0)
                    if(obj!=null){
                        val isOnlyKeepLocation = obj.optBoolean("onlyLocation", false)
                        LocationCollector.UploadPrefs.autoUploadEnabled = isOnlyKeepLocation
                        // With onlyLocation true only the flag is stored and tracking keeps
                        // running; otherwise tracking stops and the plugin leaves EventBus.
                        if(isOnlyKeepLocation){
                            callbackContext?.success()
                        }else{
                            LocationTrackHelper.getInstance(this.cordova.activity).stopTracking()
                            callbackContext?.success()
                            unregisterEventBus()
                        }
                    }

                }else{
                    // Without arguments tracking stops but the EventBus registration is kept.
                    LocationTrackHelper.getInstance(this.cordova.activity).stopTracking()
                    callbackContext?.success()
                }
                return true
            }

            ACTION_GET_KEEP_ALIVE_STATUS -> { // 获取保活状态
                val status = JSONObject()
                val isUpdateNotificationState = LocationCollector.UploadPrefs.autoUploadEnabled
                status.put("onlyLocation", isUpdateNotificationState)
                val isRunningService =
                    LocationTrackHelper.getInstance(this.cordova.activity).isTrackCommitted()
                status.put("isKeepLocationAlive", isRunningService)

                //各个定位结果
                val huawei = LocationCollector.UploadPrefs.lastHuaweiLocation?.provider
                val amapInfo = LocationCollector.UploadPrefs.lastAmapLocation?.locationType
                val amap = LocationCollector.UploadPrefs.lastAmapLocation?.locationDetail
                if(huawei!=null)status.put("locationProvider",huawei)
                if(amap!=null)status.put("locationDetail",amap)
                if(amapInfo!=null)status.put("locationType",amapInfo)
                val result = PluginResult(PluginResult.Status.OK, status)
                callbackContext?.sendPluginResult(result)
            }
            ACTION_GET_FINAL_LOCATION->{
                val result = PluginResult(PluginResult.Status.OK, LocationCollector.UploadPrefs.currentLocationJson)
                callbackContext?.sendPluginResult(result)
            }
        }
        return true
    }



    /**
     * 当插件销毁时调用
     * 清理相关资源，取消注册EventBus
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps EventBus from holding and delivering to a destroyed plugin.
        unregisterEventBus()
    }

    /**
     * EventBus事件处理方法
     * 处理定位失败事件，向JavaScript端返回错误信息
     *
     * @param event 定位错误结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PluginErrorResult) {
        // Payload priority: a non-empty errorMsg, then data, then a fixed unknown-error string;
        // the status comes from the event in every case.
        val result = if (event.errorMsg.isNotEmpty()) {
            PluginResult(event.status, event.errorMsg)
        }else{
            if(event.data!=null){
                PluginResult(event.status, event.data)
            }else{
                PluginResult(event.status, "未知异常")
            }
        }
        currentCallback?.sendPluginResult(result)
        // Clearing means each stored callback gets at most one result from this handler; events
        // that arrive with no stored callback are dropped.
        currentCallback = null  // 重置当前回调
    }

}
