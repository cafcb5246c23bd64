/*
 * Holds one proxy check result: whether a proxy exists, its IP and port.
 */
package com.branoro.network.diagnosis.data.entity

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class ProxyDiagnosisResult(
    /**
     * 是否存在代理
     */
    val hasProxy: Boolean,
    /**
     * 代理Ip
     */
    val proxyIp: String,
    /**
     * 代理端口
     */
    val proxyPort: Int

)
