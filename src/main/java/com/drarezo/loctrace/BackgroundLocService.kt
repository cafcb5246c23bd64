package com.drarezo.loctrace

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.amap.api.location.AMapLocationClient
import com.huawei.hms.common.ApiException
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationUtils
import com.drarezo.ccs.fragment.PermissionDialogManager
import com.drarezo.location.ILocation
import com.drarezo.location.LocationManager
import com.drarezo.location.LocationRequest
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.plugin.LocationPlugin
import com.drarezo.rest.result.LocationInfo
import com.drarezo.util.TimeUtil
import com.branoro.ConnectApplication
import com.branoro.bean.HWLocationBean
import com.branoro.commonui.CommonApplication
import com.branoro.event.NotifyEnableEvent
import com.branoro.web.bean.MideaCommonPluginImpl
import app.buildconfig.LocationChangeListener
import app.location.LocationCallbackLogger
import app.location.PluginErrorResult
import app.display.ActivityTracker
import app.bridge.LocationCollector
import app.network.signal.LocationTracker
import app.lifecycle.AppLifecycleCallbacks
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.cordova.PluginResult
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

@Deprecated("直接启动定位服务不需要套多一个Service")
class BackgroundLocService : LifecycleService() {
    companion object {
        const val TAG = "BackgroundLocService"
        const val LOCATION_CHANNEL_ID = "LOCATION_CHANNEL_ID"
        const val LOCATION_CHANNEL_NAME = "LOCATION_CHANNEL_NAME"
        const val NOTIFICATION_ID = 12688

        /**
         * 当前定位服务是否为华为定位服务
         */
        var isHuaWeiLocation: Boolean = false
        fun startBackgroundLocService(context: Context) {
            // A running service is not started again. The application context is used so the
            // service does not hold on to the caller.
            if (!LocationPlugin.isServiceRunning(context, BackgroundLocService::class.java)) {

                MLog.i("startBackgroundLocService")
                CommonApplication.getAppContext().startService(
                    Intent(
                        context.applicationContext,
                        BackgroundLocService::class.java
                    )
                )
            }
        }

        fun stopBackgroundLocService(context: Context) {
            MLog.i("stopBackgroundLocService")
            CommonApplication.getAppContext().stopService(
                Intent(
                    context.applicationContext,
                    BackgroundLocService::class.java
                )
            )
        }
    }

    private var attribute1: String = ""
    private var notificationManager: NotificationManager? = null
    private var mediaPlayer: MediaPlayer? = null
    private var lockWakeLock: PowerManager.WakeLock? = null

    private var hwProviderClient: FusedLocationProviderClient? = null
    private var amapLocationListener: LocationChangeListener? = null
    private var isAppBackground = false

    private var lastAddressResult: String = ""

    private var isForceShowNotify = false

    private var mcAppCallbacks: AppLifecycleCallbacks? = null


    /**
     * 华为服务定位监听
     */
    private val hwLocationListener = object : HWLocationBean.OnLocationListener {
        // Any Huawei failure moves location updates to Amap.
        override fun onFailure(e: Exception) {
            MLog.e(e.message+"")
            switchLocByAmap()
        }

        override fun onSuccess() {
            MLog.i("HWLocation onSuccess")
        }
    }


    @Deprecated("失败直接切换高德定位,高德定位方便给h5所需要错误")
    private fun handleHwOnFailure(e: Exception) {
        if (e is ApiException) {
            val errJson = JSONObject().apply {
                put(
                    "errorInfo",
                    "HWLocation onError errorCode:${(e as ApiException).statusCode}" + "   errorInfo: ${(e as ApiException).statusMessage}"
                )
            }
            MLog.e(errJson.toString())

            if (e.statusCode == 10102) {
                MLog.i("切换为高德定位")
                switchLocByAmap()
            } else {
                waveToTrackCommit(0.0, 0.0, attribute1, e.statusCode, e.message)
            }
        } else {
            waveToTrackCommit(0.0, 0.0, attribute1, e.hashCode(), e.message)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    override fun onCreate() {
        super.onCreate()
        registerMcAppCallbacks()
        // No foreground notification is set up when notifications are disabled, or when background
        // mode is already enabled in the collector.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (LocationCollector.isBackgroundEnabled) {
                return
            }
            createChannel(this, "")
            val notification = createForeNotification(LOCATION_CHANNEL_ID, "", "")
            enableBackgroundLocation(NOTIFICATION_ID, notification)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handleOnDestroy()
        MLog.i("BackgroundLocService onDestroy")
    }


    /**
     * This runs on every start request, including an automatic restart with a null intent after
     * START_STICKY. Each call creates a new MediaPlayer and wake lock, and requests location
     * updates again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // 初始化 MediaPlayer
        initMediaPlayer()
        startWakeLock()
        startUpdateLocation()
        // 返回START_STICKY以确保服务在被系统销毁后能够被重新创建
        return START_STICKY
    }

    private fun requestLocationUpdatesByHuaWei() {
        // This flag is shared through the companion object. handleOnDestroy reads it to decide
        // which provider to stop, so it must match the provider last started.
        isHuaWeiLocation = true
        val locationManager: android.location.LocationManager =
            getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        val isGpsStatus = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        attribute1 = if (isGpsStatus) "定位已授权" else "定位未授权"
        val interval = LocationCollector.minIntervalSeconds * 1000L
        hwProviderClient = HWLocationBean.startUpdatingLocation(
            this,
            interval,
            LocationCollector.maxCacheSize,
            hwLocationCallback,
            hwLocationListener,
            hashCode()
        )
        checkIgnoringBattery()
    }


    /**
     * 使用高德定位
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdatesByAmap() {
        isHuaWeiLocation = false
        amapLocationListener = object : LocationChangeListener {
            override fun onLocationChanged(location: ILocation<*>) {
                MLog.i("高德定位回调:onLocationChanged")
                // Error code 0 marks a successful Amap fix. Only then is it saved and reported
                // with real coordinates.
                if (location.errorCode == 0) {
                    LocationCollector.updateLocation(location)
                }
                if (!NotificationManagerCompat.from(this@BackgroundLocService)
                        .areNotificationsEnabled()
                ) {
                    EventBus.getDefault().post(NotifyEnableEvent(false))
                }

                val locationManager: android.location.LocationManager =
                    getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
                val isGpsStatus = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                attribute1 = if (isGpsStatus) "定位已授权" else "定位未授权"
                if (location.errorCode == 0) {
                    lastAddressResult = location.address ?: ""
                    waveToTrackCommit(
                        location.latitude,
                        location.longitude,
                        attribute1,
                        location.errorCode,
                        "",
                        location.location.time
                    )

                    //只用于插件调用者
                    if (LocationPlugin.getCurrentCallback() != null) {
                        EventBus.getDefault().post(
                            PluginErrorResult(
                                PluginResult.Status.OK,
                                LocationCollector.getCurrentLocationJson()
                            )
                        )
                    }
                } else {
                    // A failed fix is still reported, with coordinates 0,0 and Amap's own error
                    // code and message as the status.
                    waveToTrackCommit(
                        0.0,
                        0.0,
                        attribute1,
                        location.errorCode,
                        location.errorInfo
                    )

                    if (LocationPlugin.getCurrentCallback() != null) {
                        val json = JSONObject()
                        json.put("getLocationType", location.locationType)
                        json.put("errorInfo", location.errorInfo)
                        json.put("errorCode", location.errorCode)
                        json.put("getLocationDetail", location.locationDetail)

                        EventBus.getDefault().post(
                            PluginErrorResult(
                                PluginResult.Status.ERROR, json
                            )
                        )
                    }
                }
                refreshNotification(location.address ?: "")
                // Extra diagnostics are logged only for failed fixes. Any exception they throw is
                // caught, so the callback still completes.
                if (location.errorCode != 0) {
                    try {
                        MLog.i("checkWifiIsEnable()= " + checkWifiIsEnable())
                        MLog.i(
                            "getLocationDetail= " + location.locationDetail + ";getDeviceId=" + AMapLocationClient.getDeviceId(
                                this@BackgroundLocService
                            ) + ";getLocationType=" + location.locationType
                        )
                    } catch (e: Exception) {
                        MLog.e(e.message+"")
                    }
                }
            }

        }

        // The Amap request uses the same minimum interval as the Huawei path, converted from
        // seconds to milliseconds.
        LocationManager.getInstance().requestLocationUpdates(
            LocationRequest.Options.Builder().setInterval(LocationCollector.minIntervalSeconds * 1000L).build(),
            checkNotNull(amapLocationListener)
        )
        checkIgnoringBattery()
    }

    private fun switchLocByAmap() {
        MLog.i("华为定位onFailure,切换为高德定位")
        // The same hashCode() that was used to start Huawei updates is used as the key to stop
        // them.
        HWLocationBean.stopUpdatingLocation(this, hashCode())
        requestLocationUpdatesByAmap()
    }


    private val hwLocationCallback = object : LocationCallbackLogger() {

        // Huawei reporting location as unavailable is treated as a failure, and updates move to
        // Amap. A null availability is ignored.
        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
            super.onLocationAvailability(locationAvailability)
            if (locationAvailability != null) {
                if (!locationAvailability.isLocationAvailable) {
                    switchLocByAmap()
                }
            }
        }

        override fun onLocationResult(locationResult: LocationResult?) {
            MLog.i("华为定位:onLocationResult")
            if (locationResult != null) {
                LocationCollector.updateHwLocation(locationResult.lastHWLocation)
            }

            //只用于插件调用者
            if (LocationPlugin.getCurrentCallback() != null) {
                EventBus.getDefault().post(
                    PluginErrorResult(
                        PluginResult.Status.OK,
                        LocationCollector.getCurrentLocationJson()
                    )
                )
            }

            if (!NotificationManagerCompat.from(this@BackgroundLocService)
                    .areNotificationsEnabled()
            ) {
                EventBus.getDefault().post(NotifyEnableEvent(false))
            }
            val hwLocation = locationResult!!.lastHWLocation
            if (hwLocation != null) {
                // The address is the plain concatenation of state, city, county and street, with
                // no separators.
                var address = hwLocation.state + hwLocation.city + hwLocation.county + hwLocation.street
                lastAddressResult = address
                // The Huawei coordinates are converted with type 1 before they are reported. Only
                // the converted values are uploaded.
                val lat = LocationUtils.convertCoord(
                    hwLocation.latitude,
                    hwLocation.longitude, 1
                )
                waveToTrackCommit(
                    lat.latitude,
                    lat.longitude,
                    attribute1,
                    0,
                    ""
                )
                //刷新通知
                refreshNotification(address)
            } else {
                // A result with no last location is reported with status -1 and coordinates 0,0.
                waveToTrackCommit(0.0, 0.0, attribute1, -1, "定位数据为空")
            }
        }
    }

    private fun startUpdateLocation() {
        MideaCommonPluginImpl.requestLocationPermission(this, object : MideaCommonPluginImpl.OnPermissionListener {
            override fun callBack(granted: Boolean) {
                if (granted) {
                    // From API 29, background location is a separate permission. Its result is
                    // only logged, and foreground updates start either way.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        MideaCommonPluginImpl.requestBackgroundLocationPermission(this@BackgroundLocService) { backgroundGranted ->
                            if (!backgroundGranted) {
                                MLog.i("用户拒绝了后台定位")
                            }
                        }
                    }
                    MLog.i("AMapDeviceId:" + AMapLocationClient.getDeviceId(this@BackgroundLocService))
                    if (HWLocationBean.isNeedHmLocation()) {
                        MLog.i("BackgroundLocService locationHW")
                        // Without system location permission, Huawei updates are not started.
                        // Status 12 is reported, and the code falls back to Amap.
                        if (LocationTracker.hasLocationPermission(this@BackgroundLocService)) {
                            requestLocationUpdatesByHuaWei()
                        } else {
                            waveToTrackCommit(
                                0.0,
                                0.0,
                                "系统定位未授权",
                                12,
                                "系统定位未授权"
                            )
                            refreshNotification("系统定位未授权")
                            switchLocByAmap()
                        }
                    } else {
                        MLog.i("BackgroundLocService locationAmap")
                        requestLocationUpdatesByAmap()
                    }
                } else {
                    PermissionDialogManager.instance.suppress()
                    // A denied permission is reported with status 12 and coordinates 0,0. Plugin
                    // callers also receive an error result.
                    waveToTrackCommit(0.0, 0.0, "定位未授权", 12, "定位未授权")
                    refreshNotification("定位未授权")
                    MLog.i("用户拒绝了定位")
                    EventBus.getDefault().post(
                        PluginErrorResult(
                            PluginResult.Status.ERROR,
                            null,
                            "定位权限未开启"
                        )
                    )
                }
            }
        })
    }

    private fun createChannel(context: Context, text: String) {
        // Channels exist only from API 26. Creating a channel with an existing ID updates that
        // channel instead of adding a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            val channel = NotificationChannel(
                LOCATION_CHANNEL_ID,
                LOCATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            channel.enableLights(false)
            channel.lightColor = Color.RED
            channel.setShowBadge(false)
            channel.description = text
            if (notificationManager == null) {
                notificationManager = context.getSystemService(NotificationManager::class.java)
            }
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun createForeNotification(
        channelId: String,
        titleText: String,
        contextText: String?
    ): Notification {
        val builder =
            NotificationCompat.Builder(this, channelId).setSmallIcon(com.drarezo.pay.R.drawable.ic_launcher) // 设置小图标
                .setContentTitle(titleText) // 设置标题
                .setContentText(contextText) // 文本内容
                .setTicker(contextText)
                .setAutoCancel(false) //点击后不自动取消
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置此通知的优先级。优先级设置为 PRIORITY_LOW 到 PRIORITY_HIGH，这会影响通知在未解锁设备中出现的顺序（仅适用于 Android 7.1 及更低版本）；PRIORITY_HIGH 或 PRIORITY_MAX 类型的嗡鸣通知可能以屏幕悬浮通知的形式显示。
                // 设置声音
                .setSound(Uri.EMPTY).setDefaults(Notification.DEFAULT_ALL)
        return builder.build()
    }


    /**
     * 位置服务播放后台静音音乐
     */
    private fun initMediaPlayer() {
        // The player is created on the main thread inside lifecycleScope. If the service is
        // destroyed first, the job is cancelled and no player is created.
        lifecycleScope.launch(Dispatchers.Main) {
            mediaPlayer = MediaPlayer.create(applicationContext, com.branoro.connect.R.raw.no_notice)

            // 设置音乐循环播放
            mediaPlayer?.setVolume(0F, 0F)
            mediaPlayer?.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
            mediaPlayer?.setLooping(true)
        }
    }

    private fun startPlayMusic() {
        // When this collector flag is set, the silent playback is skipped.
        if (LocationCollector.isLocationEnabled) {
            return
        }
        mediaPlayer?.let { player ->
            if (!player.isPlaying) {
                MLog.i("开始无声音乐")
                player.start()
            }
        }
    }

    private fun stopPlayMusic() {
        mediaPlayer?.let { player ->
            if (player.isPlaying) {
                MLog.i("停止无声音乐")
                // A stopped MediaPlayer cannot be started again without being prepared. The player
                // is reset and a fresh one is created, so the next keep-alive can play it.
                player.stop()
                // 重置 MediaPlayer 到初始状态
                player.reset()
                initMediaPlayer()
            }
        }
    }


    /**
     * WakeLock防止cpu休眠的=》会使电量急剧下降
     */
    private fun startWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is acquired with a 10-minute timeout, 10 * 60 * 1000 = 600000 ms. It is then
        // made non-reference-counted, so a single release() frees it no matter how many times it
        // was acquired.
        lockWakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag"
        )
        //设置WAKELOCK时间
        lockWakeLock?.acquire(10 * 60 * 1000L /*10 minutes*/)
        lockWakeLock?.setReferenceCounted(false)
    }

    private fun stopWakeLock() {
        lockWakeLock?.release()
    }

    private fun enableBackgroundLocation(id: Int, notification: Notification) {
        // Failures from either provider are swallowed here. A notification is attached only when
        // it is forced or the app is in the background.
        runCatching {
            if (isForceShowNotify) {
                hwProviderClient?.enableBackgroundLocation(id, notification)
                LocationManager.getInstance().enableBackgroundLocation(id, notification)
            } else if (isAppBackground) {
                hwProviderClient?.enableBackgroundLocation(id, notification)
                LocationManager.getInstance().enableBackgroundLocation(id, notification)
            }
        }
    }

    private fun disableBackgroundLocation() {
        runCatching {
            hwProviderClient?.disableBackgroundLocation()
            LocationManager.getInstance().disableBackgroundLocation()
        }

    }


    @RequiresApi(Build.VERSION_CODES.M)
    fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")

            // The settings screen can only be opened from a current activity. Without one, nothing
            // is shown.
            val activity = ActivityTracker.currentActivity()
            activity?.startActivity(intent) // 启动新 Intent

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkIgnoringBattery() {
        // The battery-optimization exemption is requested only while tracking is enabled, and only
        // on API 23 and above.
        if (!LocationCollector.isTrackingEnabled) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isIgnoringBatteryOptimizations()) {
                requestIgnoreBatteryOptimizations()
            }
        }
    }

    private fun checkWifiIsEnable(): Boolean {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled // 检查 WiFi 是否开启
    }

    private fun startNotify() {
        if (!TextUtils.isEmpty(lastAddressResult)) {
            MLog.i("刷新通知")
            refreshNotification(lastAddressResult)
        }
    }

    private fun stopNotify() {
        MLog.i("关闭通知")
        disableBackgroundLocation()
    }

    private fun getPhoneModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The comparison is case-sensitive. For example, MANUFACTURER "Acme" with MODEL "Acme X1"
        // gives "Acme X1", and MODEL "X1" gives "Acme X1" as well.
        return if (model.startsWith(
                manufacturer,
                false
            )
        ) model else "$manufacturer $model"
    }

    /**
     * 保活策略
     */
    private fun startKeepAlive() {
        runCatching {
            MLog.i("启动保活措施")
            startPlayMusic()
            startWakeLock()
            startNotify()
        }.onFailure {
            MLog.e("保活异常:$it")
        }
    }

    private fun stopKeepAlive() {
        runCatching {
            MLog.i("停止保活措施")
            stopPlayMusic()
            stopWakeLock()
            stopNotify()
        }.onFailure {
            MLog.e("停止保活异常:$it")
        }
    }

    private fun refreshNotification(title: String) {
        // When this flag is set, the notification is never refreshed. onCreate returns early under
        // the same flag.
        if (LocationCollector.isBackgroundEnabled) {
            return
        }

        val title1 = ConnectApplication.getInstance().getString(com.branoro.connect.R.string.connect) + "定位: " +
                TimeUtil.formatDateToYMDHMS(System.currentTimeMillis())
        var tile = title1
        var content = title
        // While not collecting, the notification shows only the app name and a running message
        // instead of the timestamped address.
        if (!LocationCollector.isCollecting) {
            tile = ConnectApplication.getInstance().getString(com.branoro.connect.R.string.connect)
            content = "正在运行"
        }

        // Building the notification and re-registering background location run on an IO thread.
        // The callable returns true because RxJava's fromCallable may not emit null.
        Flowable.fromCallable {
            var areNotificationsEnabled =
                NotificationManagerCompat.from(this@BackgroundLocService).areNotificationsEnabled()
            val notification: Notification
            // With notifications disabled, the channel is recreated and a blank notification is
            // still passed on. This keeps the background-location registration in place even
            // though nothing visible is shown.
            if (areNotificationsEnabled) {
                notification = createForeNotification(LOCATION_CHANNEL_ID, tile, content)
                enableBackgroundLocation(NOTIFICATION_ID, notification)
            } else {
                createChannel(this@BackgroundLocService, "")
                notification =
                    createForeNotification(LOCATION_CHANNEL_ID, "", "")
                enableBackgroundLocation(NOTIFICATION_ID, notification)
            }
            return@fromCallable true
        }.subscribeOn(Schedulers.io()).subscribe()

    }

    private fun handleOnDestroy() {
        runCatching {
            // Keep-alive is stopped before the player is released, because stopPlayMusic still
            // uses the player.
            stopKeepAlive()
            mediaPlayer?.release()
            unRegisterMcAppCallbacks()
            disableBackgroundLocation()
            if (isHuaWeiLocation) {
                HWLocationBean.stopUpdatingLocation(this@BackgroundLocService, hashCode())
            } else {
                amapLocationListener?.let {
                    LocationManager.getInstance().removeUpdates(it)
                }
            }
        }.onFailure {
            MLog.e(it)
        }
    }

    /**
     * 注册APP切前后台的监听回调
     */
    private fun registerMcAppCallbacks() {
        mcAppCallbacks = object : AppLifecycleCallbacks {
            override fun onAppStartup() {
            }

            // Going to the background turns on the keep-alive measures: silent audio, wake lock
            // and notification. Returning to the foreground undoes them.
            override fun onAppBackground(activeInterval: Long) {
                isAppBackground = true
                MLog.i(TAG, "切换到后台")
                startKeepAlive()
            }

            override fun onAppForeground(activityName: String, invisibleInterval: Long) {
                MLog.i(TAG, "切换到前台")
                isAppBackground = false
                stopKeepAlive()
            }

        }
        ConnectApplication.getInstance().registerMcAppCallbacks(mcAppCallbacks!!)
    }

    private fun unRegisterMcAppCallbacks() {
        mcAppCallbacks?.let {
            ConnectApplication.getInstance().unregisterMcAppCallbacks(it)
        }
    }

    private fun mockStopService() {
        lifecycleScope.launch {
            delay(2000)
            MLog.i("模拟停止服务，测试自动重启服务的逻辑")
            stopBackgroundLocService(this@BackgroundLocService)
        }
    }

    /**
     * 上报
     */
    private fun waveToTrackCommit(
        latitude: Double,
        longitude: Double,
        attribute1: String,
        status: Int,
        attribute2: String?,
        customTime: Long? = null
    ) {
        MLog.i("waveToTrackCommit start")
        // When this flag is set, nothing is cached or uploaded. The method returns before the
        // interval check, so the last-collection time is not consulted either.
        if (LocationCollector.isAutoUploadEnabled) {
            MLog.i("开启onlyLocation仅定位不采集配置")
            return
        }
        try {
            val intervalSinceLastAuto = LocationCollector.lastAutoLocationTime
            // A last time of zero or less means nothing has been collected yet, so the first fix
            // is always cached.
            if (intervalSinceLastAuto > 0) {
                val intervalSeconds = (System.currentTimeMillis() - intervalSinceLastAuto) / 1000
                MLog.i("距上次收集定位间隔:$intervalSeconds")
                // The 5-second slack keeps a fix that arrives slightly early from being dropped.
                // For example, with normalIntervalSeconds = 60, a fix 57 s after the last one
                // gives 62 < 60, which is false, so it is kept. A fix 50 s after gives 55 < 60, so
                // it is skipped.
                if (intervalSeconds + 5 < LocationCollector.normalIntervalSeconds) {
                    MLog.i("此次不上传,当前收集间隔:$intervalSeconds 少于${LocationCollector.normalIntervalSeconds}")
                    return
                }
            } else {
                MLog.i("首次执行直接采集")
            }

            val info = MucSdk.curUserInfo()
            val engineerCode = info.getEmployeeNumber()
            val engineerTel = MucSdk.uid()
            // The Amap path passes the fix's own timestamp. Every other caller, including error
            // reports, falls back to the current time.
            val mt = customTime ?: System.currentTimeMillis()
            val notification =
                if (NotificationManagerCompat.from(this@BackgroundLocService)
                        .areNotificationsEnabled()
                ) "是" else "否"
            val wifiIsEnable = if (checkWifiIsEnable()) "是" else "否"
            val field = LocationInfo().apply {
                this.engineerCode = engineerCode
                this.engineerTel = engineerTel
                this.longitude = longitude.toString()
                this.latitude = latitude.toString()
                this.status = status.toString()
                this.attribute1 = attribute1
                this.attribute2 = attribute2
                this.collectTime = mt
                this.notification = notification.toString()
                this.wifi = wifiIsEnable.toString()
                this.os = "android"
                this.phoneModel = getPhoneModel()
                this.osVersion = "5.4.0.250410001"
            }
            //添加缓存
            LocationCollector.addLocationData(field)
            // Each record is cached first. The cache is uploaded as a whole only when the
            // collector says so, not once per fix.
            if (LocationCollector.shouldUploadNow()) {
                LocationTracker.uploadLocations(LocationCollector.locationCache)
            }
        } catch (e: Exception) {
            MLog.e("saveTrackingData end error=$e")
        }
    }

}
