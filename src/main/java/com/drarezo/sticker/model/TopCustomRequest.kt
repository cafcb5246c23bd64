/*
 * Wraps a list of string ids so it can be passed through a Parcel.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

data class TopCustomRequest(val ids: List<String>) : Parcelable {
    /**
     * A null list read from the Parcel comes back as an empty list, so ids is never null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList() ?: emptyList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(ids)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopCustomRequest> {
        override fun createFromParcel(parcel: Parcel): TopCustomRequest {
            return TopCustomRequest(parcel)
        }

        override fun newArray(size: Int): Array<TopCustomRequest?> {
            return arrayOfNulls(size)
        }
    }

}
