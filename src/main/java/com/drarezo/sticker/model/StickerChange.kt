/*
 * Holds two change flags and passes them through a Parcel as one byte each.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

class StickerChange() : Parcelable {
    /**
     * Set when the favourite packages changed.
     */
    var favPacketChange:Boolean = false
    /**
     * Set when an update must happen even if it would otherwise be skipped.
     */
    var forceUpdate:Boolean = false

    constructor(parcel: Parcel) : this() {
        // Any non-zero byte counts as true; writeToParcel itself only writes 1 or 0, in the same
        // order.
        favPacketChange = parcel.readByte() != 0.toByte()
        forceUpdate = parcel.readByte() != 0.toByte()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (favPacketChange) 1 else 0)
        parcel.writeByte(if (forceUpdate) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StickerChange> {
        override fun createFromParcel(parcel: Parcel): StickerChange {
            return StickerChange(parcel)
        }

        override fun newArray(size: Int): Array<StickerChange?> {
            return arrayOfNulls(size)
        }
    }

}
