/*
 * Holds the DNS server strings together with the list of url and host entries.
 */
package com.branoro.network.diagnosis.data.entity

import androidx.annotation.Keep

@Keep
data class DnsDiagnosisResult(
    val dnsServerList: List<String>,
    val dnsHostAddress: List<DiagnosisHost>
)
