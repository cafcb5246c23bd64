/*
 * Parcelable data holder for one notification channel record; every field is nullable, and
 * @Parcelize generates the parcel read and write code.
 */
package com.drarezo.rest.result

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificationChannelBean(
        val id: String?,
        val app_key: String?,
        val model: String?,
        val channel_name: String?,
        val channel_id: String?,
        val channel_code: String?,
        val `package`: String?,
        val status: String?
) : Parcelable
