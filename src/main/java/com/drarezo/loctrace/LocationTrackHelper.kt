/*
 * Runs background location collection. start() registers on EventBus and runs the permission flow,
 * which registers app lifecycle callbacks, clears earlier updates and asks for location
 * permission. It then starts either HMS fused updates or AMap updates through LocationManager, and
 * HMS failures fall back to AMap. Every fix or error goes through saveTracking, which throttles by
 * LocationCollector's minimum interval, stores the data and may stop tracking after work hours.
 * Lifecycle switches set the background flag that gates keep-alive (silent looping player, partial
 * wake lock, notification via enableBackgroundLocation). One instance from getInstance owns all
 * this shared state.
 */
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
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import com.amap.api.location.AMapLocationClient
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.HWLocation
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationResult
import com.drarezo.ccs.fragment.PermissionDialogManager
import com.drarezo.location.ILocation
import com.drarezo.location.LocationManager
import com.drarezo.location.LocationProcessService
import com.drarezo.location.LocationRequest
import com.drarezo.log.MLog
import com.drarezo.plugin.LocationPlugin
import com.drarezo.rest.result.LocationInfo
import com.drarezo.util.TimeUtil
import com.branoro.ConnectApplication
import com.branoro.bean.HWLocationBean
import com.branoro.connect.R
import com.branoro.event.NotifyEnableEvent
import com.branoro.web.bean.MideaCommonPluginImpl
import app.buildconfig.EmptyHolder
import app.buildconfig.LocationChangeListener
import app.lifecycle.AppLifecycleCallbacks
import app.location.LocationCallbackLogger
import app.location.PluginErrorResult
import app.display.ActivityTracker
import app.bridge.LocationCollector
import app.network.signal.KeepAliveState
import app.network.signal.LocationExtras
import app.network.signal.LocationTracker
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.cordova.PluginResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 位置跟踪助手类
 * 负责管理应用的位置跟踪功能，包括后台定位服务、通知管理和保活机制。
 * 本类作为单例模式实现，确保全局只有一个定位跟踪实例。
 *
 * @param context 应用上下文
 */
class LocationTrackHelper(private var context: Context) {

    /** 唤醒锁，用于保持设备在后台时的运行状态 */
    private var wakeLock: PowerManager.WakeLock? = null

    /** 媒体播放器实例，用于后台保活 */
    private var mediaPlayer: MediaPlayer? = null

    /** 华为定位客户端 */
    private var fusedClient: FusedLocationProviderClient? = null

    /** 通知管理器 */
    private var notificationManager: NotificationManager? = null

    /** 用户授予/拒绝定位权限状态信息 */
    private var permissionStatus: String = ""

    /** 最新获取到的地址 */
    private var address: String = ""

    /** 标识应用是否处于后台 */
    private var background: Boolean = false

    /** 标识是否已提交位置跟踪任务 */
    private var trackCommitted: Boolean = false

    /** 是否强制开启后台定位 */
    private var forceBackground: Boolean = false

    /** 标识保活机制是否已启动 */
    private var keepAliveActive: Boolean = false

    /** 位置变化监听器 */
    var amapListener: LocationChangeListener? = null

    /** 应用生命周期回调监听器 */
    private var appCallback: AppLifecycleCallbacks? = null

    /** 协程作用域，用于延迟执行的定位服务任务 */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * The channel is created once with an empty description. On Android 8.0+ it must exist before
     * any notification built with CHANNEL_ID is handed to the location providers.
     */
    init {
        createNotificationChannel(context, "")
    }

    /**
     * 获取当前的上下文
     *
     * @return 当前上下文 Context 对象
     */
    fun getContext(): Context {
        // Callbacks and delayed jobs read the context through this getter at run time, so they see
        // any context set later by setContext.
        return this.context
    }

    /**
     * 判断电池优化是否已被忽略
     *
     * @return true 表示电池优化已被忽略，false 表示未被忽略
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun isBatteryOptimizationIgnored(): Boolean {
        // isIgnoringBatteryOptimizations needs API 23, which is why this is annotated;
        // checkBatteryOptimization checks the SDK level before calling it.
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * 检查是否已提交位置跟踪任务
     *
     * @return true 表示已提交，false 表示未提交
     */
    fun isTrackCommitted(): Boolean {
        return trackCommitted
    }

    /**
     * 释放资源，移除 EventBus 注册、回调、媒体播放器等
     */
    fun release() {
        // stopTracking already unregisters from EventBus, so the second unregister finds nothing
        // because of the isRegistered check. Any throwable is swallowed, so release never throws
        // to its caller.
        try {
            stopTracking()
            setEventBusRegistered(false)
            unregisterAppCallbacks()
            // 释放媒体播放器
            mediaPlayer?.release()
            // Clearing the field lets initMediaPlayer build a new player on the next start.
            mediaPlayer = null
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 请求电池优化豁免
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimization() {
        // The settings screen needs a package: URI for this app. Nothing is shown when no activity
        // is tracked, and a failure such as a missing handler is only printed.
        try {
            val intent =
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = "package:${context.packageName}".toUri()
            val activity = ActivityTracker.getCurrentActivity()
            activity?.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置新的上下文
     *
     * @param context 新的上下文对象
     */
    fun setContext(context: Context) {
        // The singleton keeps whatever is passed here, and later service lookups, player creation
        // and notifications use it. A short-lived context passed in therefore lives as long as the
        // instance.
        this.context = context
    }

    /**
     * 设置是否已提交位置跟踪任务
     *
     * @param m 要设置的布尔值
     */
    fun setTrackCommitted(m: Boolean) {
        // stopLocationUpdates and saveTracking also write this flag, so a value set here lasts
        // only until the next fix or stop.
        trackCommitted = m
    }

    /**
     * 启动定位服务：注册事件总线，初始化保活资源并检查定位权限。
     */
    fun start() {
        // Registration comes before the permission flow, so EmptyHolder events can trigger a
        // rebind while permission is still pending.
        setEventBusRegistered(true)
        setupPermissionFlow()
    }

    /**
     * 开始采集：初始化媒体播放器、获取唤醒锁并检查定位权限
     */
    private fun setupPermissionFlow() {
        MLog.i("采集服务 开始")
        // The player is only prepared here, not started; it plays only when keepAlive runs. The
        // wake lock is taken even in the foreground and times out after ten minutes.
        initMediaPlayer()
        acquireWakeLock()
        setupLocationPermission()
    }

    /**
     * 停止定位跟踪服务
     */
    fun stopTracking() {
        // Only EventBus is dropped, not the lifecycle callbacks. Later background or foreground
        // switches still call bindLocationService and can restart the permission flow.
        setEventBusRegistered(false)
        stopLocationTracking()
    }

    /**
     * 处理 EmptyHolder 类型事件，检查定位服务是否仍在运行
     *
     * @param event EventBus 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmptyHolder) {
        // Delivered on the main thread; bindLocationService does nothing while the service is
        // running.
        bindLocationService()
    }

    /**
     * 检查电池优化状态，如果未忽略则引导用户设置
     */
    private fun checkBatteryOptimization() {
        // Two gates: the collector's configuration must ask for it, and on API 23+ the app must
        // not already be exempt.
        if (!LocationCollector.instance.needRequestIgnoreBattery()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isBatteryOptimizationIgnored()) {
            requestIgnoreBatteryOptimization()
        }
    }

    /**
     * 定位服务未运行时重新绑定，并在延迟后重新启动定位
     */
    private fun bindLocationService() {
        // Returning early while the service runs makes repeated events and lifecycle switches
        // cheap.
        if (this.isServiceRunning()) return
        MLog.i("需要restartLocationService")
        LocationManager.getInstance().bind(context.applicationContext)
        // Current updates are dropped right away. The restart follows on Dispatchers.Default after
        // one second, so setupLocationPermission runs off the main thread. In only-location mode
        // updates stay stopped after a rebind.
        stopLocationUpdates()
        scope.launch {
            delay(1000)
            if (!LocationCollector.instance.isOnlyLocation()) {
                setupLocationPermission()
            }
        }
    }

    /**
     * 检查工作时间，非工作时间则根据配置决定是否停止定位
     *
     * 如果当前处于非工作时间且不是前台采集模式，则主动停止定位
     */
    private fun checkWorkTime() {
        // The end time is read with LocalTime.parse, which takes ISO text such as 18:30. Only the
        // time of day is compared: with end 18:30, a fix at 18:31 is after hours, but one at 00:10
        // counts as work time again.
        if (LocationCollector.instance.getEndWorkTime().isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val localTime = LocalTime.parse(LocationCollector.instance.getEndWorkTime())
            if (LocalTime.now().isAfter(localTime)) {
                MLog.i("非工作时间")
                // The helper stops tracking itself only in collection mode while in the
                // background; otherwise stopping is left to the web layer.
                if (!LocationCollector.instance.isOnlyLocation() && background) {
                    MLog.i("采集模式并且在后台,需底座主动停止定位")
                    stopTracking()
                } else {
                    MLog.i("仅定位或在前台,h5处理停止逻辑")
                }
            } else {
                MLog.i("仍在工作时间内")
            }
        }
    }

    /**
     * 查询 Wifi 是否开启
     *
     * @return true 表示 Wifi 已开启，false 表示未开启
     */
    private fun queryWifiEnabled(): Boolean {
        val wifiManager =
            context.applicationContext.getSystemService(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Context.WIFI_SERVICE else Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    /**
     * 创建通知渠道（用于 Android 8.0+ 通知）
     *
     * @param context 上下文对象
     * @param description 渠道描述字符串
     */
    private fun createNotificationChannel(context: Context, description: String) {
        // Below Android 8.0 no channel is created, and NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(null, null)
                enableLights(false)
                lightColor = Color.RED
                setShowBadge(false)
                this.description = description
            }
            // The manager is fetched once and reused by later calls.
            if (notificationManager == null) {
                notificationManager = context.getSystemService(NotificationManager::class.java)
            }
            notificationManager?.createNotificationChannel(mChannel)
        }
    }

    /**
     * 构建通知对象
     *
     * @param channelId 通知渠道 ID
     * @param title 通知标题
     * @param text 通知正文
     * @return 构建好的 Notification 对象
     */
    private fun buildNotification(channelId: String, title: String, text: String): Notification {
        // setSound(Uri.EMPTY) and setDefaults(0) keep updates silent on pre-8.0 devices, where
        // channel settings do not apply. The notification is not posted here; callers hand it to
        // the location providers.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(com.drarezo.pay.R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setTicker(text)
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(Uri.EMPTY) // 禁用声音
            .setDefaults(0)
            .build()
    }

    /**
     * 禁用后台定位
     */
    private fun disableBackgroundLocation() {
        try {
            // fusedClient stays null when only AMap was started, so the safe call skips HMS. Any
            // throwable is logged instead of thrown.
            fusedClient?.disableBackgroundLocation()
            LocationManager.getInstance().disableBackgroundLocation()
        } catch (throwable: Throwable) {
            MLog.i("disableBackgroundLocation异常:$throwable")
        }
    }

    /**
     * 应用后台定位设置
     *
     * @param id 通知 ID
     * @param notification 通知对象
     */
    private fun applyBackgroundLocation(id: Int, notification: Notification) {
        try {
            // The notification reaches both providers only when forced or when the app is in the
            // background; in the foreground nothing changes. Throwables are ignored.
            if (forceBackground) {
                fusedClient?.enableBackgroundLocation(id, notification)
                LocationManager.getInstance().enableBackgroundLocation(id, notification)
            } else if (background) {
                fusedClient?.enableBackgroundLocation(id, notification)
                LocationManager.getInstance().enableBackgroundLocation(id, notification)
            }
        } catch (_: Throwable) {
            // ignore
        }
    }

    /**
     * 获取设备型号信息
     *
     * @return 设备厂商和型号的字符串
     */
    private fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker: manufacturer ABC with model ABC X1 gives ABC X1, and model
        // X1 gives ABC X1.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            manufacturer + " " + model
        }
    }

    /**
     * 停止定位跟踪，释放资源
     */
    private fun stopLocationTracking() {
        try {
            // Keep-alive is torn down first, then the provider updates, and both sit inside one
            // catch that only logs.
            stopKeepAliveService()
            stopLocationUpdates()
        } catch (e: Throwable) {
            MLog.e(e)
        }
    }

    /**
     * 初始化媒体播放器，用于后台保活
     *
     * 创建并配置无声音乐播放器，防止系统回收应用进程
     */
    private fun initMediaPlayer() {
        // This is idempotent while a player exists. MediaPlayer.create returns null on failure,
        // and the safe calls then skip setup. The error listener releases and clears the player so
        // playSilentMusic rebuilds it, and returning true marks the error handled.
        if (mediaPlayer == null) {
            MLog.i("初始化MediaPlayer")
            mediaPlayer = MediaPlayer.create(context, R.raw.no_notice)
            mediaPlayer?.setVolume(0f, 0f)
            mediaPlayer?.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
            mediaPlayer?.isLooping = true
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                mediaPlayer?.release()
                mediaPlayer = null
                true
            }
        }
    }

    /**
     * 定位服务是否启动
     * @return Boolean true已启动 false未启动
     */
    private fun isServiceRunning(): Boolean {
        // Every check is logged with its result. bindLocationService relies on this to decide
        // whether to rebind.
        val isRun = LocationPlugin.isServiceRunning(
            context,
            LocationProcessService::class.java
        )
        MLog.i("LocationProcessService isRunning:$isRun")
        return isRun
    }

    /**
     * 延迟解绑定位服务
     */
    private fun unbindLocationServiceDelayed() {
        scope.launch {
            // After ten seconds the unbind uses the context current at that moment, read through
            // getContext.
            delay(10000)
            LocationManager.getInstance().unbind(getContext())
        }
    }

    /**
     * 发布定位通知，更新后台状态栏通知
     *
     * @param element 地址或状态信息
     */
    private fun postLocationNotification(element: String) {
        // When the collector hides notifications, nothing is updated and the providers keep their
        // previous notification state.
        if (LocationCollector.instance.isHideNotification()) return
        val time = TimeUtil.formatDateToYMDHMS(System.currentTimeMillis())
        var title =
            "${ConnectApplication.getInstance().getString(R.string.connect)}定位: $time"
        var text = element
        // With address display off, the title is just the app name and the text is a fixed running
        // message. Otherwise the title is the app name, a location label and the current time,
        // formatted by TimeUtil.
        if(!LocationCollector.instance.isShowAddressInNotification()){
            title = ConnectApplication.getInstance().getString(R.string.connect)
            text = "正在运行"
        }
        // Building and applying the notification runs on the io scheduler. If the user has
        // disabled notifications, no notification is handed to the providers.
        Flowable.fromCallable {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                val notification = buildNotification(CHANNEL_ID, title, text)
                applyBackgroundLocation(NOTIFICATION_ID, notification)
            }
            true
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * 设置事件总线注册状态
     *
     * @param register 是否注册或注销
     */
    private fun setEventBusRegistered(register: Boolean) {
        // The guards make both directions idempotent. EventBus throws when the same subscriber
        // registers twice.
        if (register) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }
    }

    /**
     * 注册应用生命周期回调
     */
    private fun registerAppCallbacks() {
        // Only one callback object is ever registered, even though setupLocationPermission runs on
        // every restart.
        if (appCallback == null) {
            appCallback = object : AppLifecycleCallbacks {
                override fun onAppStartup() {
                }

                override fun onAppBackground(activeInterval: Long) {
                    MLog.i(LOG_TAG, "切换到后台")
                    // background is set before keepAlive, because refreshNotification leads to
                    // applyBackgroundLocation, which checks this flag. Keep-alive starts only
                    // after a committed track in collection mode.
                    background = true
                    if (trackCommitted && !LocationCollector.instance.isOnlyLocation()) {
                        keepAlive()
                    }
                    bindLocationService()
                }

                override fun onAppForeground(activityName: String, invisibleInterval: Long) {
                    MLog.i(LOG_TAG, "切换到前台")
                    background = false
                    // Keep-alive resources are torn down only if keepAlive actually started them.
                    if (keepAliveActive) {
                        stopKeepAliveService()
                    }
                    bindLocationService()
                }
            }
            // The field was assigned just above, so the non-null assertion holds.
            ConnectApplication.getInstance().registerMcAppCallbacks(appCallback!!)
        }
    }


    /**
     * 停止位置更新，取消所有监听器
     */
    private fun stopLocationUpdates() {
        // Clearing trackCommitted stops the background callback from starting keep-alive until the
        // next fix is saved. HMS updates are stopped under this instance's hashCode, the same key
        // used when they started.
        trackCommitted = false
        HWLocationBean.stopUpdatingLocation(context, hashCode())
        if (amapListener != null) {
            LocationManager.getInstance().removeUpdates(amapListener!!)
            // Clearing the listener matters because startAmapLocation returns early while one
            // exists.
            amapListener = null
        }
    }

    @SuppressLint("MissingPermission")
    private fun startAmapLocation() {
        // Marks AMap as the active provider for isLocating. The battery check runs even when a
        // listener already exists.
        locating = false
        checkBatteryOptimization()
        if (amapListener != null) return
        amapListener = object : LocationChangeListener {
            override fun onLocationChanged(location: ILocation<*>) {
                MLog.i("高德定位回调:onLocationChanged")
                // Only error code 0 updates the collector's current location. permissionStatus
                // comes from whether the GPS provider is enabled.
                if (location.errorCode == 0) {
                    val aMapLocation = location
                    LocationCollector.instance.updateLocation(aMapLocation)
                }
                if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                    EventBus.getDefault().post(NotifyEnableEvent(false))
                }
                val locationManager =
                    getContext().getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
                val isGpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                permissionStatus = if (isGpsEnabled) "定位已授权" else "定位未授权"

                // On success the address is kept for later keep-alive notifications. The web
                // plugin gets an OK result only when it has a pending callback.
                if (location.errorCode == 0) {
                    address = location.address ?: ""
                    val data = LocationExtras.fromLocation(
                        permissionStatus,
                        location
                    )
                    saveTracking(data)
                    if (LocationPlugin.getCurrentCallback() != null) {
                        EventBus.getDefault()
                            .post(
                                PluginErrorResult(
                                    PluginResult.Status.OK,
                                    LocationCollector.instance.getLocationJson()
                                )
                            )
                    }
                } else {
                    // Failures are still saved, with zero coordinates and the provider's code and
                    // text, so error fixes pass through the same throttle.
                    val data = LocationExtras.createLocationInfo(
                        0.0,
                        0.0,
                        permissionStatus,
                        location.errorCode,
                        location.errorInfo,
                        null
                    )
                    saveTracking(data)
                    if (LocationPlugin.getCurrentCallback() != null) {
                        // The error JSON carries the provider's type, code and detail, plus base
                        // and error fields added by KeepAliveState.
                        val errorObj = JSONObject().apply {
                            put("getLocationType", location.locationType)
                            put("errorInfo", location.errorInfo)
                            put("errorCode", location.errorCode)
                            put("getLocationDetail", location.locationDetail)
                        }
                        KeepAliveState.instance.fillBaseInfo(errorObj)
                        KeepAliveState.instance.fillErrorInfo(location.errorCode, errorObj)
                        EventBus.getDefault().post(
                            PluginErrorResult(
                                PluginResult.Status.ERROR,
                                errorObj
                            )
                        )
                    }
                }

                // saveTracking may have stopped tracking after work hours and cleared the
                // listener. In that case the notification is not refreshed.
                if (amapListener != null) {
                    notifyLocationState(location.address ?: "")
                }
                // Extra diagnostics are logged only for failed fixes, and a failure while
                // gathering them is logged too.
                if (location.errorCode != 0) {
                    try {
                        MLog.i("checkWifiIsEnable()= ${queryWifiEnabled()}")
                        MLog.i("getLocationDetail= ${location.locationDetail};getDeviceId=${AMapLocationClient.getDeviceId(getContext())};getLocationType=${location.locationType}")
                    } catch (e: Exception) {
                        MLog.e(e.message + "")
                    }
                }
            }
        }
        LocationManager.getInstance().requestLocationUpdates(
            LocationRequest.Options.Builder()
                .setInterval(LocationCollector.instance.getInterval() * 1000L)
                .build(),
            amapListener!!
        )
    }

    private fun startHwLocation() {
        // Marks HMS as active. permissionStatus is set before updates start so hwCallback's first
        // saved fix carries it.
        locating = true;
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        val isGpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        permissionStatus = if (isGpsEnabled) "定位已授权" else "定位未授权"

        // The returned client is kept for enabling and disabling background location. hashCode is
        // the key that stopLocationUpdates later uses to stop these updates.
        fusedClient = HWLocationBean.startUpdatingLocation(
            context,
            LocationCollector.instance.getInterval() * 1000L,
            LocationCollector.instance.getPriority(),
            hwCallback,
            hwListener,
            hashCode()
        )
        checkBatteryOptimization()
    }

    /**
     * 启动保活机制，播放无声音乐、获取唤醒锁、刷新通知，防止系统回收进程
     */
    private fun keepAlive() {
        try {
            // The flag is set first so a foreground switch will tear things down. An exception in
            // one step skips the later steps and is only logged.
            keepAliveActive = true
            MLog.i("启动保活措施")
            playSilentMusic() // 播放无声音乐保活
            acquireWakeLock() // 获取唤醒锁
            refreshNotification()
        } catch (throwable: Throwable) {
            MLog.e("保活异常:$throwable")
        }
    }

    /**
     * 刷新后台定位通知
     */
    private fun refreshNotification() {
        //更新通知
        if (!TextUtils.isEmpty(address)) {
            // With no address yet, going to the background posts no notification.
            MLog.i("刷新通知")
            postLocationNotification(address)
        }
    }

    /**
     * 播放无声音乐以保持应用在后台存活
     */
    private fun playSilentMusic() {
        // The player is rebuilt if its error listener released it. Starting is skipped when it is
        // already playing.
        if (LocationCollector.instance.isSilentMusicDisabled()) return
        initMediaPlayer()
        if (mediaPlayer == null || mediaPlayer!!.isPlaying) return
        MLog.i("开始无声音乐")
        mediaPlayer?.start()
    }

    /**
     * 检查并设置定位权限，根据权限状态启动相应的定位方式
     */
    private fun setupLocationPermission() {
        // 注册生命周期监听
        registerAppCallbacks()
        // 停止所有定位相关
        stopLocationUpdates()
        HWLocationBean.isHmsEnable(context)
        // A result of 0 means permission was granted; any other value takes the denied branch.
        MideaCommonPluginImpl.requestLocationPermission(context) { result ->
            when {
                result == 0 -> {
                    // 用户同意了定位
                    MLog.i("AMapDeviceId:" + AMapLocationClient.getDeviceId(context))
                    if (HWLocationBean.isNeedHmLocation()) {
                        //华为定位
                        MLog.i("BackgroundLocService locationHW")
                        // 系统定位是否可用
                        if (LocationTracker.isLocationServiceEnabled(context)) {
                            startHwLocation()
                        } else {
                            val data = LocationExtras.createLocationInfo(
                                0.0,
                                0.0,
                                "系统定位未授权",
                                12,
                                "系统定位未授权",
                                null
                            )
                            saveTracking(data)
                            notifyLocationState("系统定位未授权")
                            switchToAmapOnFailure()
                        }
                    } else {
                        //高德定位
                        MLog.i("BackgroundLocService locationAmap")
                        startAmapLocation()
                    }
                }

                else -> {
                    PermissionDialogManager.instance.dismissDialog()
                    // 用户拒绝了定位
                    val data = LocationExtras.createLocationInfo(
                        0.0,
                        0.0,
                        "系统定位未授权",
                        12,
                        "系统定位未授权",
                        null
                    )
                    saveTracking(data)
                    notifyLocationState("定位未授权")
                    MLog.i("用户拒绝了定位")

                    // Result 2 posts status OK with a JSON payload filled by KeepAliveState, using
                    // its permission error code, and an empty message. Any other non-zero result
                    // posts ERROR with no payload and a message that location permission is off.
                    val errorObj = if (result == 2) {
                        JSONObject().apply {
                            KeepAliveState.instance.fillBaseInfo(this)
                            val code = KeepAliveState.instance.getPermissionErrorCode()
                            KeepAliveState.instance.fillErrorInfo(code, this)
                        }
                    } else null

                    EventBus.getDefault().post(
                        PluginErrorResult(
                            if (errorObj == null) PluginResult.Status.ERROR else PluginResult.Status.OK,
                            errorObj,
                            if (errorObj == null) "定位权限未开启" else ""
                        )
                    )
                }
            }
        }
    }

    /**
     * 获取唤醒锁，防止设备进入休眠状态
     */
    private fun acquireWakeLock() {
        // Each call creates a new lock and replaces the field. The ten-minute timeout (600000 ms)
        // releases it even if releaseWakeLock never runs.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag")
        wakeLock?.acquire(10 * 60 * 1000L /*10分钟*/)
        // Non-reference-counted, so a single release frees the lock however many times acquire was
        // called.
        wakeLock?.setReferenceCounted(false)
    }

    /**
     * 停止保活服务，释放资源
     */
    private fun stopKeepAliveService() {
        try {
            // The flag is cleared first so the next foreground switch skips a second teardown.
            keepAliveActive = false
            MLog.i("停止保活措施")
            pauseSilentMusic()
            releaseWakeLock() // 确保不再需要唤醒锁
            closeNotification()
        } catch (throwable: Throwable) {
            MLog.e("停止保活异常:$throwable")
        }
    }

    /**
     * 关闭通知
     */
    private fun closeNotification() {
        MLog.i("关闭通知")
        // No NotificationManager cancel is made; the notification is dropped only by disabling
        // background location on both providers.
        disableBackgroundLocation()
    }

    /**
     * 通知定位状态，更新通知内容
     *
     * @param address 地址信息
     */
    private fun notifyLocationState(address: String) {
        postLocationNotification(address)
    }

    /**
     * 暂停播放无声音乐
     */
    private fun pauseSilentMusic() {
        // The player is paused, not released, so playSilentMusic can resume the same instance.
        if (mediaPlayer == null || !mediaPlayer!!.isPlaying) return
        MLog.i("停止无声音乐")
        mediaPlayer?.pause()
    }

    /**
     * 释放之前获取的唤醒锁
     */
    private fun releaseWakeLock() {
        wakeLock?.release()
    }

    /**
     * 当华为定位失败时，切换到高德定位
     */
    private fun switchToAmapOnFailure() {
        // Stopping first clears the HMS updates and the AMap listener, so startAmapLocation can
        // register a fresh listener. It also resets trackCommitted.
        MLog.i("华为定位onFailure,切换为高德定位")
        stopLocationUpdates()
        startAmapLocation()
    }

    /**
     * 取消注册应用生命周期回调
     */
    private fun unregisterAppCallbacks() {
        // Clearing the field lets registerAppCallbacks register a new callback later.
        appCallback?.let {
            ConnectApplication.getInstance().unregisterMcAppCallbacks(it)
            appCallback = null
        }
    }


    /**
     * 提交位置数据到本地和远程服务器
     *
     * @param data 位置数据对象
     */
    private fun saveTracking(data: LocationInfo) {
        MLog.i("waveToTrackCommit start")
        // The flag is set before checkWorkTime, which may stop tracking and clear it again. The
        // work-hours check runs on every fix.
        trackCommitted = true
        checkWorkTime()
        //开启onlyLocation仅定位不采集配置
        if (LocationCollector.instance.isOnlyLocation()) {
            MLog.i("开启onlyLocation仅定位不采集配置")
            return
        }
        try {
            //上次上传时间==0，代表首次执行直接上传
            if (LocationCollector.instance.getLastCollectTime() > 0) {
                //上次上传到现在时间间隔
                val intervalTime = (System.currentTimeMillis() - LocationCollector.instance.getLastCollectTime()) / 1000
                MLog.i("距上次收集定位间隔:$intervalTime")
                //最近一次时间 + 轮询时间 < 设置的最小间隔
                if (5 + intervalTime < LocationCollector.instance.getMinCollectInterval()) {
                    MLog.i("此次不上传,当前收集间隔:" + intervalTime + " 少于" + LocationCollector.instance.getMinCollectInterval())
                    return
                }
            } else {
                MLog.i("首次执行直接采集")
            }
            // Stored data accumulates in the collector. With forced reporting, its report data is
            // sent on every stored fix.
            LocationCollector.instance.addLocationData(data)
            if(LocationCollector.instance.isForceReport()){
                LocationTracker.reportTrack(LocationCollector.instance.getReportData())
            }
        } catch (e: Exception) {
            MLog.e("saveTrackingData end error=$e")
        }
    }

    companion object {
        /** 是否正在使用华为定位（华为定位启动时为 true，高德定位启动时为 false） */
        private var locating: Boolean = false

        /** 日志标签字符串 */
        const val LOG_TAG = "BackgroundLocService"

        /** 通知渠道 ID */
        const val CHANNEL_ID = "LOCATION_CHANNEL_ID"

        /** 通知渠道名称 */
        const val CHANNEL_NAME = "LOCATION_CHANNEL_NAME"

        /** 定位通知 ID */
        const val NOTIFICATION_ID = 12688

        /** 单例模式下的实例对象 */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: LocationTrackHelper? = null

        /**
         * 获取单例实例
         *
         * @param context 上下文对象
         * @return LocationTrackHelper 单例实例
         */
        fun getInstance(context: Context): LocationTrackHelper {
            // Double-checked locking on a @Volatile field. The application context is stored, and
            // later calls ignore their context argument.
            if (instance == null) {
                synchronized(LocationTrackHelper::class) {
                    if (instance == null) {
                        instance = LocationTrackHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * 判断是否正在使用华为定位
         *
         * @return true 表示使用华为定位，false 表示未使用
         */
        fun isLocating(): Boolean {
            return locating
        }

        /**
         * 设置是否正在使用华为定位
         *
         * @param locating 定位状态
         */
        fun setLocating(locating: Boolean) {
            // Callers outside this class can overwrite the provider flag set by startHwLocation
            // and startAmapLocation.
            this.locating = locating
        }
    }

    /**
     * 华为定位回调类，处理华为定位结果
     */
    private val hwCallback = object : LocationCallbackLogger() {
        /**
         * 当定位结果可用时调用
         *
         * @param locationResult 包含定位结果的对象
         */
        override fun onLocationResult(locationResult: LocationResult?) {
            // The collector update needs a result, but the plugin still gets an OK post from the
            // collector's current JSON even when the result is null.
            MLog.i("华为定位:onLocationResult")
            if (locationResult != null) {
                val location = locationResult.getLastHWLocation()
                LocationCollector.instance.updateHwLocation(location)
            }
            if (LocationPlugin.getCurrentCallback() != null) {
                EventBus.getDefault().post(
                    PluginErrorResult(
                        PluginResult.Status.OK,
                        LocationCollector.instance.getLocationJson()
                    )
                )
            }

            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                EventBus.getDefault().post(NotifyEnableEvent(false))
            }
            val lastLocation: HWLocation? = locationResult?.lastHWLocation
            if (lastLocation != null) {
                // The address is the four parts joined with no separator, so state S, city C,
                // county D and street R give SCDR. It is stored in the outer field for keep-alive
                // refreshes.
                val address =
                    lastLocation.state + lastLocation.city + lastLocation.county + lastLocation.street
                this@LocationTrackHelper.address = address
                val data = LocationExtras.fromHwLocation(
                    permissionStatus,
                    lastLocation
                )
                saveTracking(data)
                // saveTracking clears trackCommitted when it stops tracking after work hours.
                if (trackCommitted) {
                    notifyLocationState(address)
                }
            } else {
                // An empty result is saved as a failure with code -1 and zero coordinates.
                val data = LocationExtras.createLocationInfo(
                    0.0,
                    0.0,
                    permissionStatus,
                    -1,
                    "定位数据为空",
                    null
                )
                saveTracking(data)
            }
        }

        /**
         * 当定位状态发生变化时调用
         *
         * @param status 定位状态信息
         */
        override fun onLocationAvailability(status: LocationAvailability?) {
            super.onLocationAvailability(status)
            // Only an explicit unavailable status triggers the switch to AMap; a null status is
            // ignored.
            val condition = status != null && !status.isLocationAvailable
            if(condition){
                switchToAmapOnFailure()
            }
        }
    }

    /**
     * 华为定位监听器，处理获取位置成功和失败的回调
     */
    private val hwListener: HWLocationBean.OnLocationListener = object : HWLocationBean.OnLocationListener {
        override fun onSuccess() {
            MLog.i("HWLocation onSuccess");
        }

        // A start failure is logged and the helper falls back to AMap.
        override fun onFailure(e: Exception) {
            MLog.e(e.message + "");
            switchToAmapOnFailure();
        }
    }
}
