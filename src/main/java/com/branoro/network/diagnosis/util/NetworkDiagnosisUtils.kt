package com.branoro.network.diagnosis.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.branoro.network.diagnosis.data.entity.ProxyDiagnosisResult
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * The probes of the network diagnosis screen: network type and name, link properties, proxy,
 * reachability (ping) and the route to a host.
 */
object NetworkDiagnosisUtils {

    private const val MAX_HOPS = 30

    interface TraceRouteCallback {
        fun onResult(result: TraceRouteResult)
    }

    /** The device's own address as its network interfaces show it (no outside service is asked). */
    @JvmStatic
    fun fetchPublicIp(): String? {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getWifiSsid(context: Context): String? {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifi?.connectionInfo?.ssid?.removePrefix("\"")?.removeSuffix("\"")
    }

    @JvmStatic
    fun getSimOperatorName(context: Context): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.simOperatorName
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getActiveLinkProperties(context: Context): LinkProperties? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val network = cm.activeNetwork ?: return null
        return cm.getLinkProperties(network)
    }

    /** The system proxy (http.proxyHost / http.proxyPort) if one is set. */
    @JvmStatic
    fun getProxyConfig(): ProxyDiagnosisResult {
        val host = System.getProperty("http.proxyHost") ?: ""
        val port = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
        return ProxyDiagnosisResult(host.isNotEmpty() && port != -1, host, port)
    }

    /** 1 wifi, 2 mobile (generation unknown), 3 2g, 4 3g, 5 4g, 6 5g, 0 no network. */
    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return 0
        }
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            return 1
        }
        if (info.type != ConnectivityManager.TYPE_MOBILE) {
            return 0
        }
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> 3
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> 5
            TelephonyManager.NETWORK_TYPE_NR -> 6
            else -> 2
        }
    }

    /**
     * Pings the host count times (one second each) and returns the average time of the answers
     * and the share of lost probes.
     */
    @JvmStatic
    fun traceRoute(url: String, count: Int): TraceRoute {
        val address = try {
            InetAddress.getByName(url)
        } catch (e: Exception) {
            return TraceRoute(url, url, "", "", 0f, false, 100)
        }
        var answered = 0
        var totalMs = 0L
        repeat(count) {
            val begin = System.currentTimeMillis()
            val reached = try {
                address.isReachable(1000)
            } catch (e: IOException) {
                false
            }
            if (reached) {
                answered++
                totalMs += System.currentTimeMillis() - begin
            }
        }
        val ip = address.hostAddress ?: ""
        val time = if (answered > 0) totalMs.toFloat() / answered else 0f
        val loss = if (count > 0) (count - answered) * 100 / count else 100
        return TraceRoute(url, address.hostName ?: url, ip, ip, time, answered > 0, loss)
    }

    /**
     * Traces the route to addr on a background thread with the system ping and a growing TTL,
     * one hop a line, and calls back once with the hops found.
     */
    @JvmStatic
    fun startTraceRoute(addr: String, callback: TraceRouteCallback) {
        Thread({ callback.onResult(runTraceRoute(addr)) }, "trace-route-$addr").start()
    }

    private fun runTraceRoute(addr: String): TraceRouteResult {
        val target = try {
            InetAddress.getByName(addr).hostAddress ?: ""
        } catch (e: Exception) {
            return TraceRouteResult(addr, false, emptyList())
        }
        val hops = mutableListOf<TraceRoute>()
        var reached = false
        for (ttl in 1..MAX_HOPS) {
            val begin = System.currentTimeMillis()
            val output = try {
                val process = ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", ttl.toString(), target)
                    .redirectErrorStream(true).start()
                val text = process.inputStream.bufferedReader().readText()
                process.waitFor()
                text
            } catch (e: Exception) {
                // No system ping: one probe straight to the target stands for the route.
                val probe = traceRoute(addr, 1)
                hops.add(probe)
                reached = probe.connected
                break
            }
            val elapsed = (System.currentTimeMillis() - begin).toFloat()
            val from = Regex("[Ff]rom ([0-9a-fA-F.:]+)").find(output)?.groupValues?.get(1)
            val answered = output.contains("bytes from")
            val hopIp = from?.trimEnd(':') ?: ""
            hops.add(TraceRoute(addr, addr, hopIp, target, elapsed, hopIp.isNotEmpty(), if (hopIp.isNotEmpty()) 0 else 100))
            if (answered || hopIp == target) {
                reached = true
                break
            }
        }
        return TraceRouteResult(addr, reached, hops)
    }
}
