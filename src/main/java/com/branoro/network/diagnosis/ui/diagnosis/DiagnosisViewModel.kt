/*
 * Runs a staged network diagnosis and publishes each stage's progress as an Int in StateFlows: 0
 * after a reset, 2 while running, 3 on pass, 1 on fail, and 4 for ping when every host connects
 * but one is slow. startDiagnosis runs ping, DNS and proxy/device-info checks one after another in
 * a single coroutine, padding each stage toward two seconds. It then passes the collected
 * DiagnosisUploadData to a separate job that traces every url in parallel and writes the report as
 * JSON through MLog. setUrls must be called first, because the DNS and trace-route stages read
 * urls. stopDiagnosis cancels both jobs and resets every flow.
 */
package com.branoro.network.diagnosis.ui.diagnosis

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.drarezo.base.BaseApplication
import com.drarezo.log.MLog
import com.branoro.network.diagnosis.data.entity.DeviceNetworkInfo
import com.branoro.network.diagnosis.data.entity.DiagnosisHost
import com.branoro.network.diagnosis.data.entity.DiagnosisUploadData
import com.branoro.network.diagnosis.data.entity.DnsDiagnosisResult
import com.branoro.network.diagnosis.data.entity.PingDiagnosisResult
import com.branoro.network.diagnosis.data.entity.ProxyDiagnosisResult
import com.branoro.network.diagnosis.util.NetworkDiagnosisUtils
import com.branoro.network.diagnosis.util.TraceRoute
import com.branoro.network.diagnosis.util.TraceRouteResult
import java.net.InetAddress
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class DiagnosisViewModel : ViewModel() {
    /**
     * diagnosisJob holds the staged run and uploadJob the trace-route job it starts. uploadJob is
     * launched in viewModelScope, not as a child of diagnosisJob, so cancelling one does not
     * cancel the other; stopDiagnosis cancels both.
     */
    private var diagnosisJob: Job? = null
    private var uploadJob: Job? = null

    /**
     * Gson is built on the first report serialization. serializeSpecialFloatingPointValues lets
     * NaN and infinite values be written instead of Gson throwing.
     */
    private val gsonLazy = lazy {
        GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create()
    }
    private val _gson by gsonLazy

    private var urls: Array<String> = arrayOf()

    private val _pingStatus = MutableStateFlow<Int>(0)
    fun getPingStatusFlow() = _pingStatus.asStateFlow()

    private val _dnsStatus = MutableStateFlow<Int>(0)
    fun getDnsStatusFlow() = _dnsStatus.asStateFlow()

    private val _proxyStatus = MutableStateFlow<Int>(0)
    fun getProxyStatusFlow() = _proxyStatus.asStateFlow()

    private val _traceRouteStatus = MutableStateFlow<Int>(0)
    fun getTraceRouteStatusFlow() = _traceRouteStatus.asStateFlow()

    /**
     * Set only when the trace-route stage reaches its final emit; otherwise it stays empty.
     */
    private val _traceRouteResults =  MutableStateFlow<List<TraceRouteResult>>(emptyList())
    fun getTraceRouteResultsFlow() = _traceRouteResults.asStateFlow()


    private suspend fun getDeviceIp(): String? {
        return withContext(Dispatchers.IO) {
            NetworkDiagnosisUtils.fetchPublicIp()
        }
    }

    /**
     * Maps the Int from getNetworkType to a label; any value outside 1..6, such as 0, gives
     * "none".
     */
    private fun networkTypeName(networkType: Int) = when (networkType) {
        1 -> "wifi"
        2 -> "mobile"
        3 -> "2g"
        4 -> "3g"
        5 -> "4g"
        6 -> "5g"
        else -> "none"
    }

    /**
     * For type 1 this returns the Wi-Fi SSID, otherwise the SIM operator name; a null from either
     * becomes "".
     */
    private suspend fun getNetworkName(networkType: Int): String {
        return withContext(Dispatchers.IO) {
            if (networkType == 1) {
                NetworkDiagnosisUtils.getWifiSsid(getContext())
            } else {
                NetworkDiagnosisUtils.getSimOperatorName(getContext())
            } ?: ""
        }
    }

    private fun stripScheme(host: String): String {
        return if (host.startsWith("http://")) {
            host.replace("http://", "")
        } else if (host.startsWith("https://")) {
            host.replace("https://", "")
        } else {
            host
        }
    }

    private fun stripSchemes(hosts: Array<String>): Array<String> {
        return hosts.map { stripScheme(it) }.toTypedArray()
    }

    private suspend fun traceRouteSingle(addr: String): TraceRouteResult {
        // Caps each trace route at 60 seconds; on expiry withTimeout throws
        // TimeoutCancellationException, which the caller treats as a failed host.
        return withTimeout(60000) {
            // Turns the callback-based startTraceRoute into a suspend call that resumes with the
            // first result it delivers.
            suspendCancellableCoroutine<TraceRouteResult> { continuation ->
                NetworkDiagnosisUtils.startTraceRoute(addr, object : NetworkDiagnosisUtils.TraceRouteCallback {
                    override fun onResult(result: TraceRouteResult) {
                        continuation.resume(result)
                    }
                })
            }
        }
    }

    /**
     * The returned TraceRoute supplies the url, connected, ip, packetLoss and time fields that
     * startDiagnosis copies into PingDiagnosisResult.
     */
    private suspend fun checkPing(url: String): TraceRoute {
        return withContext(Dispatchers.IO) {
            NetworkDiagnosisUtils.traceRoute(url, 5)
        }
    }

    private fun diagnosisAllTraceRouteAndUploadApm(diagnosisData: DiagnosisUploadData) {
        uploadJob = viewModelScope.launch(Dispatchers.IO) {
            _traceRouteStatus.emit(2)
            val urls = stripSchemes(urls)
            // Each address is traced in its own async, so all run concurrently; a timed-out trace
            // yields null instead of failing awaitAll.
            val traceRouteResults = urls.map { addr ->
                Log.d("网络检测打印", "开始检测traceRoute:$addr")
                async {
                    try {
                        traceRouteSingle(addr)
                    } catch (e: TimeoutCancellationException) {
                        null
                    }
                }
            }.awaitAll()
            val traceRouteResult = traceRouteResults.filterNotNull()
            // True if any trace timed out, e.g. 3 urls with one timeout give 2 results, so
            // timedOut is true.
            val timedOut = traceRouteResults.size != traceRouteResult.size

            // traceRouteSingle never returns null, so this case is reached only when urls is
            // empty. If every trace timed out, timedOut is true and the code falls through to
            // status 1 with an empty list.
            if (traceRouteResult.isNullOrEmpty() && !timedOut) {
                _traceRouteStatus.emit(3)
                MLog.e(_gson.toJson(diagnosisData))
                return@launch
            }
            Log.i("网络检测打印", "traceRoute信息:$traceRouteResult")
            diagnosisData.traceRoute = traceRouteResult
            // Passes only when nothing timed out and every result reports connected.
            if (!timedOut && traceRouteResult.all { it.connected }) {
                _traceRouteStatus.emit(3)
            } else {
                _traceRouteStatus.emit(1)
            }
            _traceRouteResults.emit(traceRouteResult)
            MLog.e(_gson.toJson(diagnosisData))
        }
    }

    private suspend fun diagnosisDns(): DnsDiagnosisResult {
        return withContext(Dispatchers.IO) {
            val linkProperties = NetworkDiagnosisUtils.getActiveLinkProperties(getContext())
            // With no active link properties the server list is empty, which later fails the DNS
            // stage.
            val dnsServerList = linkProperties?.dnsServers?.map { it.hostAddress } ?: emptyList()
            val dnsHostAddress = urls.map {
                var hostAddress = ""
                try {
                    // A lookup failure is swallowed and leaves hostAddress as "".
                    hostAddress = InetAddress.getByName(it).hostAddress
                } catch (_: Exception) {
                }
                DiagnosisHost(it, hostAddress)
            }
            DnsDiagnosisResult(
                dnsServerList = dnsServerList,
                dnsHostAddress = dnsHostAddress
            )
        }
    }

    private suspend fun diagnosisNetworkStatus(): List<TraceRoute> = coroutineScope {
        // Every host in this fixed list is checked concurrently, and the results come back in list
        // order.
        listOf("www.baidu.com").map { url ->
                async {
                    checkPing(url)
                }
            }.awaitAll()
    }

    private fun getProxyResult(): ProxyDiagnosisResult {
        return NetworkDiagnosisUtils.getProxyConfig()
    }

    private fun getContext(): Context {
        return BaseApplication.getInstance()
    }

    /**
     * Replaces the array reference, with no copy. The trace-route job reads it when it starts.
     */
    fun setUrls(urls: Array<String>) {
        this.urls = urls
    }

    // Any stage running -> 2, all stages at 3 -> 3, any stage at 1 or 4 -> 1, otherwise 0
    private val _overallStatus = combine(_pingStatus, _dnsStatus, _proxyStatus) { ping, dns, proxy ->
        when {
            // Trace-route status is not included. For example, ping 4, dns 3 and proxy 3 give 1:
            // no stage is 2, not all are 3, and one is 4.
            listOf(ping, dns, proxy).any { it == 2 } -> 2
            listOf(ping, dns, proxy).all { it == 3 } -> 3
            listOf(ping, dns, proxy).any { it == 1 || it == 4 } -> 1
            else -> 0
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    fun getOverallStatus(): StateFlow<Int> = _overallStatus

    fun startDiagnosis() {
        // Stopping first means a repeated call restarts from reset flows rather than running two
        // diagnoses at once.
        stopDiagnosis()
        diagnosisJob = viewModelScope.launch {
            _pingStatus.emit(2)
            val beginPingTime = System.currentTimeMillis()
            val pingResult = diagnosisNetworkStatus().map {
                PingDiagnosisResult(
                    url = it.url,
                    connected = it.connected,
                    ip = it.ip,
                    packetLoss = it.packetLoss,
                    time = it.time
                )
            }
            Log.i("网络检测打印", "ping地址检测:${pingResult}")
            val endPingTime = System.currentTimeMillis()
            val durationPing = endPingTime - beginPingTime
            // Each stage lasts at least two seconds
            if (durationPing < 2000) {
                // For example, a ping stage that took 700 ms waits 1300 ms more.
                delay(2000 - durationPing)
            }
            // An empty result list counts as all connected, with none slow, so it gives 3. Any
            // time over 100 gives 4.
            if (pingResult.all { it.connected }) {
                if (pingResult.any { it.time > 100 }) {
                    _pingStatus.emit(4)
                } else {
                    _pingStatus.emit(3)
                }
            } else {
                _pingStatus.emit(1)
            }

            _dnsStatus.emit(2)
            val dnsResult = diagnosisDns()
            Log.i("网络检测打印", "DNS结果:$dnsResult")
            val endDnsTime = System.currentTimeMillis()
            // Measured from endPingTime, which is taken before the ping padding delay, so that
            // delay counts toward this stage. For example, ping takes 500 ms plus 1500 ms padding
            // and DNS takes 300 ms, so durationDns is 1800 and only 200 ms is added.
            val durationDns = endDnsTime - endPingTime
            if (durationDns < 2000) {
                delay(2000 - durationDns)
            }
            // Requires at least one DNS server, and a non-empty host field on every DiagnosisHost;
            // with no urls the second check is true.
            if (dnsResult.dnsServerList.isNotEmpty() && dnsResult.dnsHostAddress.all { it.host.isNotEmpty() }) {
                _dnsStatus.emit(3)
            } else {
                _dnsStatus.emit(1)
            }

            _proxyStatus.emit(2)
            val proxyInfo = getProxyResult()
            Log.i("网络检测打印", "代理:$proxyInfo")
            // This stage also collects device information, including the public IP fetch, so its
            // duration covers more than the proxy lookup.
            val networkType = NetworkDiagnosisUtils.getNetworkType(getContext())
            Log.i("网络检测打印", "网络类型:$networkType")
            val deviceIp = getDeviceIp()
            val networkName = getNetworkName(networkType)
            val endProxyTime = System.currentTimeMillis()
            val durationProxy = endProxyTime - endDnsTime
            if (durationProxy < 2000) {
                delay(2000 - durationProxy)
            }
            // The stage passes only when no proxy is configured.
            if (!proxyInfo.hasProxy) {
                _proxyStatus.emit(3)
            } else {
                _proxyStatus.emit(1)
            }

            val baseDeviceInfo =
                DeviceNetworkInfo(deviceIp ?: "", networkTypeName(networkType), networkName)
            Log.i("网络检测打印", "设备基础网络信息:$baseDeviceInfo")
            // diagnosisJob ends once this launch returns; the trace-route stage and logging
            // continue in uploadJob.
            diagnosisAllTraceRouteAndUploadApm(
                DiagnosisUploadData(
                    connectionDiagnosis = pingResult,
                    deviceNetworkInfo = baseDeviceInfo,
                    dnsDiagnosis = dnsResult,
                    proxyDiagnosis = proxyInfo
                )
            )
        }
    }

    fun stopDiagnosis() {
        diagnosisJob?.cancel("手动取消")
        diagnosisJob = null
        uploadJob?.cancel("手动取消")
        uploadJob = null
        // Direct value assignment resets the flows synchronously, so the combined overall status
        // recomputes to 0.
        _pingStatus.value = 0
        _dnsStatus.value = 0
        _proxyStatus.value = 0
        _traceRouteStatus.value = 0
        _traceRouteResults.value = emptyList()
    }
}
