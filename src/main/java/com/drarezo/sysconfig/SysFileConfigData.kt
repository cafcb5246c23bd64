/*
 * Parcelable config entry linking a code and version to a local file.
 */
package com.drarezo.sysconfig

import android.os.Parcelable

import java.io.File

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SysFileConfigData(
    val code: String,
    val version: Int,
    val file: File,
    val fileUrl: String
) : Parcelable {
    /**
     * Checked only at construction, so later changes to the file go unseen.
     */
    val isAvailable: Boolean = file.exists() && file.isFile
}
