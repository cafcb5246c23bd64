/*
 * Holds one url's ping outcome: whether it connected, its IP, packet loss as an Int and time as a
 * Float.
 */
package com.branoro.network.diagnosis.data.entity

import androidx.annotation.Keep

@Keep
data class PingDiagnosisResult(
    val url: String,
    val connected: Boolean,
    val ip: String,
    val packetLoss: Int,
    val time: Float
)
