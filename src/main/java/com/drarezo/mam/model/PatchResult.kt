/*
 * Pairs an optional PatchInfo with a flag saying whether a patch exists. Gson maps it from the
 * JSON keys patchInfo and existencePatch, and it is passed between components as a Parcelable. The
 * nested PatchInfo is written as a Parcelable and the flag as one byte, and both are read back in
 * that order.
 */
package com.drarezo.mam.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PatchResult(@SerializedName("patchInfo")
                       val patchInfo: PatchInfo?,
                       @SerializedName("existencePatch")
                       val existencePatch: Boolean = false) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(PatchInfo::class.java.classLoader),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(patchInfo, flags)
        parcel.writeByte(if (existencePatch) 1 else 0)
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PatchResult) return false

        // This uses PatchInfo equality, which compares only the patch version and checksum.
        if (patchInfo != other.patchInfo) return false
        if (existencePatch != other.existencePatch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = patchInfo?.hashCode() ?: 0
        result = 31 * result + (if (existencePatch) 1 else 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<PatchResult> {
        override fun createFromParcel(parcel: Parcel): PatchResult {
            return PatchResult(parcel)
        }

        override fun newArray(size: Int): Array<PatchResult?> {
            return arrayOfNulls(size)
        }
    }

}
