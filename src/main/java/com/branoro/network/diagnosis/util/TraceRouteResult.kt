package com.branoro.network.diagnosis.util

import androidx.annotation.Keep

/**
 * Traceroute命令解析结果
 */
@Keep
data class TraceRouteResult(
    val url: String,
    val connected: Boolean,
    val routeList: List<TraceRoute>
)
