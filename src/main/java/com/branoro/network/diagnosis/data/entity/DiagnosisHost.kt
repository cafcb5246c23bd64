/*
 * Pairs a url with its host string, for use in DNS results.
 */
package com.branoro.network.diagnosis.data.entity

import androidx.annotation.Keep

@Keep
data class DiagnosisHost(
    val url: String,
    val host: String
)
