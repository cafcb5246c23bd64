/*
 * Parcelable config record where every field is nullable, so any value may be absent.
 */
package com.drarezo.sysconfig

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SysFileConfigResult(
    val code: String?,
    val fileName: String?,
    val configVersion: Int?,
    val fileSize: String?,
    val fileUrl: String?,
    val name: String?,
    val signature: String?
) : Parcelable
