/*
 * Pairs a package id with a sort position, seq, and writes both to a Parcel.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

data class PackageSort(val packageId: String,
                       val seq: Long) :Parcelable {
    /**
     * Reads the id and then the Long in the order writeToParcel wrote them; a null id throws at
     * the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
        parcel.writeLong(seq)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageSort> {
        override fun createFromParcel(parcel: Parcel): PackageSort {
            return PackageSort(parcel)
        }

        override fun newArray(size: Int): Array<PackageSort?> {
            return arrayOfNulls(size)
        }
    }

}
