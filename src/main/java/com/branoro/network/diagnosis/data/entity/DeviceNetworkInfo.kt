/*
 * Holds the device's IP, network type and network name as plain strings.
 */
package com.branoro.network.diagnosis.data.entity

import androidx.annotation.Keep

@Keep
data class DeviceNetworkInfo(
    val deviceIp: String,
    val networkType: String,
    val networkName: String
)
