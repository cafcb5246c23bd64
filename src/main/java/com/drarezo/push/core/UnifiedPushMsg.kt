/*
 * Parcelable payload for notifications, notification clicks and pass-through messages, carried in
 * broadcasts under the push_data key.
 */
package com.drarezo.push.core

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class UnifiedPushMsg(
    val notifyId: Int,
    val title: String?,
    val content: String?,
    val msg: String?,
    val extraMsg: String?,
    val keyValue: Map<String, String>?
): Parcelable
