/*
 * Holds one translation reply as a parcelable value, and counts it a success only when status
 * exactly equals the fixed code string.
 */
package com.drarezo.tanslate

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TranslateResult(val status: String, val desc: String?, val query: String, val translation: String) : Parcelable {
    fun isSuccess() = "000000" == status
}
