/*
 * Bundles a list of PackageSort entries with an app key so the whole reorder request can be passed
 * through one Parcel.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

import com.drarezo.sticker.core.StickerCore

data class PackageSortRequest(val packageSort: List<PackageSort>,
                              val appKey: String = StickerCore.getInstance().getAppKey()) : Parcelable{
    /**
     * Each element is rebuilt with the PackageSort creator, and a null list comes back as an empty
     * one. The list must be read before the key to match the write order.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PackageSort) ?: emptyList(),
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(packageSort)
        parcel.writeString(appKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageSortRequest> {
        override fun createFromParcel(parcel: Parcel): PackageSortRequest {
            return PackageSortRequest(parcel)
        }

        override fun newArray(size: Int): Array<PackageSortRequest?> {
            return arrayOfNulls(size)
        }
    }

}
