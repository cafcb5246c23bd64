/*
 * Parcelable config description naming a file by name, with its download URL and signature.
 */
package com.drarezo.sysconfig

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SysFileConfigModel(
    val code: String,
    val version: Int,
    val fileName: String,
    val fileUrl: String,
    val signature: String
) : Parcelable
