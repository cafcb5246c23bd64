/*
 * Wraps the Huawei HMS location kit in one singleton. It reads the device manufacturer and a
 * system property, checks HMS Core availability and location settings, and requests either a
 * single fix or periodic updates. Updates go to the caller's LocationCallback on the main looper,
 * while OnLocationListener only reports whether the request was accepted. Periodic callbacks are
 * kept in callbackMap under a caller-chosen code, so stopUpdatingLocation only works with a code
 * passed earlier to startUpdatingLocation. A separate single CountDownTimer provides a timeout
 * that the caller starts and cancels.
 */
package com.branoro.bean

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import com.huawei.hms.location.LocationSettingsRequest
import com.huawei.hms.location.LocationSettingsResponse
import com.drarezo.log.MLog
import java.lang.reflect.InvocationTargetException
import kotlin.jvm.JvmStatic

object HWLocationBean {

    /**
     * Holds, for each callbackCode, the LocationCallback last registered by startUpdatingLocation.
     * It is created on first use, and stopUpdatingLocation treats a null map or a missing code as
     * nothing to stop.
     */
    private var callbackMap: HashMap<Int, LocationCallback>? = null

    /**
     * 是否是honor
     */
    private fun isHonor(): Boolean {
        //判断手机厂商是Honor
        return Build.MANUFACTURER.equals("HONOR", ignoreCase = true)
    }

    /**
     * 是否是honor非emui版本
     */
    private fun isHonorWithoutEmui(): Boolean {
        // hasEmuiVersion already requires Honor, so this is true only on a Honor device whose EMUI
        // property read comes back empty.
        return isHonor() && !hasEmuiVersion()
    }

    /**
     * 是否是emui版本
     */
    private fun hasEmuiVersion(): Boolean {
        // An empty result covers both an unset property and any reflection failure, because
        // getBuildVersion returns "" in both cases.
        val emuiVersion = getBuildVersion("ro.build.version.emui")
        return isHonor() && !TextUtils.isEmpty(emuiVersion)
    }

    /**
     * 通过反射读取系统属性值，读取失败时返回空字符串
     */
    @SuppressLint("PrivateApi")
    fun getBuildVersion(key: String?): String {
        // Stays "" whenever any step below throws, because every catch branch only logs.
        var version = ""
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java)
            // SystemProperties.get is static, so the receiver passed to invoke is ignored. A
            // failed cast to String falls into the generic Exception branch.
            version = method.invoke(clazz, key) as String
        } catch (e: ClassNotFoundException) {
            Log.e("HONOR", "getBuildVersion ClassNotFoundException" + e.message)
        } catch (e: NoSuchMethodException) {
            Log.e("HONOR", "getBuildVersion NoSuchMethodException" + e.message)
        } catch (e: IllegalAccessException) {
            Log.e("HONOR", "getBuildVersion IllegalAccessException" + e.message)
        } catch (e: InvocationTargetException) {
            Log.e("HONOR", "getBuildVersion InvocationTargetException" + e.message)
        } catch (e: Exception) {
            Log.e("HONOR", "getBuildVersion Exception" + e.message)
        }
        Log.i("HONOR", "getBuildVersion: " + version)
        return version
    }


    /**
     * 判断当前设备HMS Core(APK)是否可用
     */
    fun isHmsEnable(context: Context): Boolean {

        // Only ConnectionResult.SUCCESS counts as usable; every other status code returns false.
        return if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // HMS Core(APK)可用
            MLog.i("isHMSEnable: " + true)
            true
        } else {
            // HMS Core(APK)不可用
            MLog.i("isHMSEnable: " + false)
            false
        }
    }


    /**
     * 是否需要华为定位，厂商为Huawei时需要
     */
    fun isNeedHmLocation(): Boolean {
        //判断手机厂商是Huawei
        val isHm = Build.MANUFACTURER.equals("huawei", ignoreCase = true)
        // The manufacturer match ignores case, so "HUAWEI" and "Huawei" both give true, while a
        // Honor device gives false.
        return if (isHm) {
            true
        } else {
            false
        }
    }


    /**
     * Uses a default LocationRequest with no priority set and returns nothing. The outcome is only
     * logged, so callers that need the result use checkLocationSettings.
     */
    @JvmStatic
    fun getLocationSettings(context: Context) {
        //获取地址设置的客户端实例。
        val settingsClient = LocationServices.getSettingsClient(context)

        //创建一个用于配置地址设置的对象
        val builder = LocationSettingsRequest.Builder()

        //创建地址请求实例，并添加地址实例。
        val locationRequest = LocationRequest()
        builder.addLocationRequest(locationRequest)
        settingsClient.checkLocationSettings(builder.build())
                .addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
                    override fun onSuccess(locationSetRet: LocationSettingsResponse) {
                        //当响应成功反馈时，在此处理您的业务处理。
                        val locationSettingsStates = locationSetRet.locationSettingsStates
                        // Gson serialises the whole states object, so the log shows every flag and
                        // not just the two named ones.
                        MLog.i("checkLocationSetting onComplete:" + ("isLocationUsable=" + locationSettingsStates.isLocationUsable
                                + ",\nisHMSLocationUsable=" + locationSettingsStates.isHMSLocationUsable) + ";locationSettingsStates=" + Gson().toJson(
                            locationSettingsStates
                        ))
                    }
                }) .addOnFailureListener(object :OnFailureListener {
                    // Failures are only logged and never reported back to the caller.
                    override fun onFailure(e : Exception) {
                        //当鉴权异常时，在此处理您的业务处理。
                        MLog.i("checkLocationSetting onFailure:" + e.message)
                    }
                })

    }

    @JvmStatic
    fun location(
        context: Context,
        locationCallback: LocationCallback,
        listener: OnLocationListener
    ) {
        //获取地址的客户端实例fusedLocationProviderClient。
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // Setting numUpdates to 1 makes this a one-shot request: after the first fix reaches
        // locationCallback, no more updates follow.
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.numUpdates = 1
        //当需要设备根据坐标信息返回地址信息，请将needAddress设置为true
        locationRequest.isNeedAddress = true
        // This callback is not recorded in callbackMap, so stopUpdatingLocation cannot remove it
        // by code.
        fusedLocationProviderClient?.requestLocationUpdates(
            locationRequest, locationCallback,
            Looper.getMainLooper()
        )
            ?.addOnSuccessListener {
                //接口调用成功的处理。
                MLog.i("接口调用成功的处理")
                // Signals only that the request was accepted; the location itself arrives through
                // locationCallback.
                listener.onSuccess()
            }
            ?.addOnFailureListener { e ->
                //接口调用失败的处理。
                MLog.i("接口调用失败的处理:" + e.message)
                listener.onFailure(e)
            }
    }


    private var timeoutTimer: CountDownTimer? = null


    /**
     * Any running timer is cancelled first, so at most one timeout is pending. For example,
     * start(5000, a) followed one second later by start(3000, b) fires only b, about 4000 ms after
     * the first call.
     */
    fun startTimeoutCountDown(validityMillis: Long, onTimeOut: OnTimeOut) {
        timeoutTimer?.cancel()
        timeoutTimer = object : CountDownTimer(validityMillis, 1000) {

            // The 1000 ms tick does nothing; only completion matters.
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                onTimeOut.onFinish()
            }
        }
        timeoutTimer?.start()
    }

    /**
     * 取消 Timeout 倒计时
     */
    fun cancelTimeoutCountDown() {
        timeoutTimer?.cancel()
        // Clearing the reference makes a repeated cancel a no-op.
        timeoutTimer = null
    }

    /**
     * 检查地址设置
     */
    fun checkLocationSettings(context: Context): Task<LocationSettingsResponse> {
        //获取地址设置的客户端实例。
        val settingsClient = LocationServices.getSettingsClient(context)
        //创建一个用于配置地址设置的对象
        val builder = LocationSettingsRequest.Builder()
        //创建地址请求实例，并添加地址实例。
        val locationRequest = LocationRequest()
        //高精度模式
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        //当需要设备根据坐标信息返回地址信息，请将needAddress设置为true
        locationRequest.isNeedAddress = true
        builder.addLocationRequest(locationRequest)
        // Unlike getLocationSettings, this returns the Task so the caller can attach its own
        // listeners.
        return settingsClient.checkLocationSettings(builder.build())
    }

    /**
     * 开启地址更新
     *
     * @param context
     * @param interval                位置信息更新的周期
     * @param callbackCode,避免重复操作，使用唯一回调控制
     * @param listener,调用是否成功的回调（只是代表是否成功请求，不同于你自定的获取地址信息的回调）
     */

    fun startUpdatingLocation(
        context: Context,
        interval: Long,
        priority:Int = LocationRequest.PRIORITY_HIGH_ACCURACY,
        locationCallback: LocationCallback,
        listener: OnLocationListener,
        callbackCode: Int
    ):FusedLocationProviderClient?{
        // The map is created on first use only; stopUpdatingLocation returns early while it is
        // still null.
        if (callbackMap == null) {
            callbackMap = hashMapOf()
        }
        // A later call with the same code replaces the stored callback, and updates for the
        // previous callback are removed, so stopUpdatingLocation can remove the current one.
        val previousCallback = callbackMap?.put(callbackCode, locationCallback)
        //获取地址的客户端实例fusedLocationProviderClient。
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        val locationRequest = LocationRequest()
        // This is an identity check: re-registering the same callback object under the same code
        // keeps it, rather than removing updates for a callback that is about to be requested
        // again.
        if (previousCallback != null && previousCallback !== locationCallback) {
            fusedLocationProviderClient.removeLocationUpdates(previousCallback)
        }
        // Both intervals come from interval in milliseconds. For example, 5000 asks for a fix
        // every 5 s and accepts none faster.
        locationRequest.setInterval(interval)//单位毫秒
        locationRequest.setFastestInterval(interval)//单位毫秒
        // Only the high-accuracy and balanced-power priorities are kept; any other value is
        // replaced by high accuracy.
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY
            || priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY){
            locationRequest.setPriority(priority)
        }else
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.isNeedAddress = true
        // The map entry is stored before this asynchronous request resolves, so it remains even
        // when listener.onFailure is called.
        fusedLocationProviderClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
            ?.addOnSuccessListener {
                //接口调用成功的处理。
                MLog.i("接口调用成功的处理")
                listener.onSuccess()

            }?.addOnFailureListener { e ->
                //接口调用失败的处理。
                MLog.i("接口调用失败的处理")
                listener.onFailure(e)
            }
        // Returns the client that the request was made on.
        return fusedLocationProviderClient
    }

    /**
     * 关闭地址更新
     *
     * @param context
     */

    fun stopUpdatingLocation(context: Context, callbackCode: Int) {
        if (callbackMap == null){
            return
        }
        // An unknown code means nothing was registered under it, so nothing is removed.
        val callback = callbackMap?.get(callbackCode) ?: return
        //获取地址的客户端实例fusedLocationProviderClient。
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // Background location is disabled before the updates are removed.
        fusedLocationProviderClient?.disableBackgroundLocation()
        //关闭地址更新实例fusedLocationProviderClient。
        ////callback为上报地址更新的回调函数。
        fusedLocationProviderClient.removeLocationUpdates(callback)
            .addOnSuccessListener {
                // The removal result is only logged, and the map entry is dropped below without
                // waiting for it.
                MLog.i("hw removeLocationUpdates成功")

            }
            .addOnFailureListener { e ->
                MLog.i("hw removeLocationUpdates异常:$e")
            }
        //移除已回调的集合
        callbackMap?.remove(callbackCode)
    }

    /**
     * Invoked by the timer from startTimeoutCountDown once validityMillis has passed without a
     * cancel.
     */
    interface OnTimeOut {
        fun onFinish()
    }

    /**
     * location and startUpdatingLocation call exactly one of these methods, depending on whether
     * requestLocationUpdates succeeded.
     */
    interface OnLocationListener {
        /**
         * 接口调用成功的处理。
         */
        fun onSuccess()

        /**
         * 接口调用失败的处理。
         *
         * @param e exception
         */
        fun onFailure(e: Exception)
    }


    /**
     * Has the same success and failure shape as OnLocationListener.
     */
    interface OnSettingListener {

        fun onSuccess()

        fun onFailure(e: Exception)

    }

}
