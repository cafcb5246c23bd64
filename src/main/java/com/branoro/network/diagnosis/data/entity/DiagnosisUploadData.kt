/*
 * Bundles the ping, device, DNS and proxy results into one object. traceRoute is a var that
 * defaults to null, so it can be set after the object is built.
 */
package com.branoro.network.diagnosis.data.entity

import androidx.annotation.Keep
import com.branoro.network.diagnosis.util.TraceRouteResult

@Keep
data class DiagnosisUploadData(
    val connectionDiagnosis: List<PingDiagnosisResult>,
    val deviceNetworkInfo: DeviceNetworkInfo,
    val dnsDiagnosis: DnsDiagnosisResult,
    val proxyDiagnosis: ProxyDiagnosisResult,
    var traceRoute: List<TraceRouteResult>? = null
)
