package com.drarezo.push.core

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The result of a push command (2021 register, 2022 unregister, 2023/2024 tags, 2025/2026 alias,
 * 2028 token bind) as the dispatcher hands it to the receivers.
 */
@Parcelize
data class UnifiedPushCommand(
    val type: Int,
    val resultCode: Int,
    val token: String?,
    val extraMsg: String?,
    val error: String?
) : Parcelable
