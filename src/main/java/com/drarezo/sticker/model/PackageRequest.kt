/*
 * Carries a package id and an app key across a Parcel. The two strings are written and read back
 * in the same order: id, then key.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

import com.drarezo.sticker.core.StickerCore

/**
 * When no key is passed, the default calls StickerCore.getInstance() each time a request is built,
 * so the core must already be set up.
 */
data class PackageRequest(val packageId: String, val appKey: String = StickerCore.getInstance().getAppKey()) : Parcelable {
    /**
     * The !! throws a NullPointerException if either string read from the Parcel is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
        parcel.writeString(appKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageRequest> {
        override fun createFromParcel(parcel: Parcel): PackageRequest {
            return PackageRequest(parcel)
        }

        override fun newArray(size: Int): Array<PackageRequest?> {
            return arrayOfNulls(size)
        }
    }

}
