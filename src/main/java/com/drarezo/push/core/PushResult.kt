/*
 * Wraps a request outcome as an integer status and an optional message that can travel through a
 * Parcel. Only code in the same module can call the two-argument constructor.
 */
package com.drarezo.push.core

import android.os.Parcel
import android.os.Parcelable

/**
 * 请求结果
 */
class PushResult internal constructor(var status: Int, var msg: String?) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * Writes status then msg, the order the Parcel constructor reads them back.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(status)
        dest?.writeString(msg)
    }

    companion object CREATOR : Parcelable.Creator<PushResult> {
        override fun createFromParcel(source: Parcel): PushResult = PushResult(source)

        override fun newArray(size: Int): Array<PushResult?> = arrayOfNulls(size)

    }
}
