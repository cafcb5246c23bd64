/*
 * Loads the system configuration the server sends, caches it in preferences and publishes it
 * through a StateFlow and a LiveData. fetchServersConfig launches requestServersScope on a
 * background scope, and fetchServersConfigSync runs it while blocking the caller. The REST result
 * goes to ServersScopeConsumer. A success is persisted, published and used to turn the mobile app
 * agent on or off. A failure is only logged.
 */
package com.drarezo.sysconfig

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.sysconfig.filestore.FileConfigMap
import app.config.rest.client.RestClientBuilderHolder
import com.google.gson.Gson
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.branoro.utils.BuildConfigHelper
import com.branoro.commonui.util.DeviceUtils
import com.drarezo.util.McPreferences
import com.branoro.ConnectApplication
import com.branoro.agent.mobile_app_agent.MobileAppAgent
import com.branoro.rest.result.ServerInfoResult
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 系统配置管理类，加载服务端的下发系统配置相关
 */
object SysConfigClient {

    /**
     * gson缓存，让其他使用地方可以复用，不再自己创建gson
     */
    val gson by lazy {
        Gson()
    }

    /**
     * 存储服务器中返回的文件配置信息
     */
    @JvmStatic
    val fileConfigs by lazy { FileConfigMap() }

    /**
     * Starts from the last persisted config, or from an empty one when nothing is stored, so
     * readers have data before any fetch completes.
     */
    private val configDataSource: MutableStateFlow<SysConfigData> by lazy {
        val cache =
            McPreferences.getDefault().getParcelable(SYS_CONFIG_KEY, SysConfigData::class.java)
        MutableStateFlow(cache ?: SysConfigData())
    }
    /**
     * These are initialised eagerly, so the first access to this object forces the lazy
     * configDataSource and its preference read.
     */
    @JvmStatic
    val configLiveData: LiveData<SysConfigData> = configDataSource.asLiveData()
    @JvmStatic
    val configFlow: StateFlow<SysConfigData> = configDataSource.asStateFlow()

    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later fetches can still
     * run.
     */
    private val sysconfScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
    @JvmStatic
    val client: SysConfigService by lazy {
        RestClientBuilderHolder.RestClientBuilder()
            .clientBuilder(OkHttpClientFactory.createClientBuilder()
                .addNetworkInterceptor(MucRestInterceptor())
                .cache(null)) // 默认不开启缓存
            .baseUrl(BuildConfigHelper.baseHost())
            .option(false)
            .create(SysConfigService::class.java)
    }

    private var fetchJob: Job? = null

    /**
     * 拉取服务端系统配置
     */
    @JvmStatic
    fun fetchServersConfig() {
        // Cancels any earlier launch from this method before fetchJob is replaced with the new
        // one.
        fetchJob?.cancel()
        fetchJob = sysconfScope.launch {
            requestServersScope()
        }
    }

    /**
     * Blocks the caller until requestServersScope returns, then reads configFlow. The value shows
     * new data only if the consumer has already run; otherwise it is the cached or previous
     * config.
     */
    @JvmStatic
    @WorkerThread
    @Throws(InterruptedException::class)
    fun fetchServersConfigSync(): SysConfigData = runBlocking(sysconfScope.coroutineContext) {
        requestServersScope()
        configFlow.value
    }

    /**
     * Returns true once the request is subscribed without throwing, and false if building the call
     * or subscribing threw. The server's answer is handled only by ServersScopeConsumer.
     */
    private suspend fun requestServersScope(): Boolean {
        try {
            // A null Android ID is sent as an empty string.
            client.getServersScope(
                "android",
                BuildConfigHelper.appKey(),
                appVersion,
                MucSdk.uid(),
                DeviceUtils.getAndroidID(ConnectApplication.getInstance()) ?: ""
            ).subscribe(ServersScopeConsumer)
        } catch (e: Throwable) {
            MLog.e(e)
            return false
        }
        return true
    }

    private object ServersScopeConsumer : Consumer<Result<MutableList<ServerInfoResult>?>> {
        override fun accept(t: Result<MutableList<ServerInfoResult>?>) {
            handleServersResult(t)
        }

        private fun handleServersResult(result: Result<MutableList<ServerInfoResult>?>) {
            if (result.isSuccess) {
                // A success with null data still gives an empty config, which replaces both the
                // cache and the published value.
                val newData = SysConfigData(result.data ?: emptyList())
                val preference = McPreferences.getDefault()
                // The config is persisted before it is published, so the stored copy is already
                // updated when observers react.
                preference.putParcelable(SYS_CONFIG_KEY, newData)
                configDataSource.value = newData
                handleApmEnable(newData)
            } else {
                MLog.e("getServersScope接口异常:$result")
            }
        }
    }

    @JvmStatic
    val currentConfig: SysConfigData
        get() = configFlow.value

    private val appVersion: String
        get() {
            val fullVersion = "5.4.0.250410001"
            // Drops the last dot-separated segment, so a four-part version a.b.c.d becomes a.b.c.
            return fullVersion.substring(0, fullVersion.lastIndexOf('.'))
        }

    private fun handleApmEnable(data: SysConfigData) {
        try {
            // True only when the value is exactly "1". A missing code or key gives null, which
            // compares unequal. A non-primitive value makes asString throw, and the catch below
            // handles it.
            val isEnable = data.getSysConfigValue("appagent_enable", "css_appagent_enable")
                .equals("1")
            MLog.i("端侧监控是否启用:$isEnable")
            MobileAppAgent.enable(isEnable)
        } catch (e: Throwable) {
            MLog.e("handleApmEnable:$e")
        }
    }

    private const val SYS_CONFIG_KEY = "key_sys_config_data"
}
