/*
 * Parcelable response body carrying a status code, a message and a notification-channel list.
 */
package com.drarezo.rest.result

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChannelListBean(
    val status: Int?,
    val msg: String?,
    val data: List<NotificationChannelBean>?
) : Parcelable
