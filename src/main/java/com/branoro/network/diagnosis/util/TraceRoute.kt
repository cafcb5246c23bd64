package com.branoro.network.diagnosis.util

import androidx.annotation.Keep

/**
 * Traceroute命令解析数据结构
 */
@Keep
data class TraceRoute(
    val url: String,
    val hostname: String,
    /**
     * 位置ip
     */
    var ip: String,
    /**
     * 目标ip
     */
    var targetIP: String,
    /**
     * 耗时
     */
    val time: Float,
    /**
     * 是否连通
     */
    val connected: Boolean,
    /**
     * 丢包率
     */
    val packetLoss: Int
)
