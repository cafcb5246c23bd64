/*
 * Parcelable value holding a patch's version strings, size, update time, download URL and checksum
 * string. It is written to a Parcel field by field and read back in the same order. Equality and
 * hashing use only appPatchVersion and md5ForPatch, so two instances that differ only in size, URL
 * or time compare equal.
 */
package com.drarezo.mam.model

import android.os.Parcel
import android.os.Parcelable

data class PatchInfo(val appPatchVersion: String?,
                     val appVersion: String?,
                     val size: Int = 0,
                     val updateTime: Long = 0L,
                     val downloadUrl: String?,
                     val md5ForPatch: String?) : Parcelable {

    /**
     * Must read in the same order writeToParcel writes: string, string, int, long, string, string.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readLong(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appPatchVersion)
        parcel.writeString(appVersion)
        parcel.writeInt(size)
        parcel.writeLong(updateTime)
        parcel.writeString(downloadUrl)
        parcel.writeString(md5ForPatch)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean = (other is PatchInfo)
            && (this.appPatchVersion == other.appPatchVersion)
            && (this.md5ForPatch == other.md5ForPatch)

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, keeping hashCode consistent with
        // equals; a null field contributes 0.
        var result = appPatchVersion?.hashCode() ?: 0
        result = 31 * result + (md5ForPatch?.hashCode() ?: 0)
        return result
    }

    /**
     * The Android framework looks up this CREATOR name when it unparcels the class.
     */
    companion object CREATOR : Parcelable.Creator<PatchInfo> {
        override fun createFromParcel(parcel: Parcel): PatchInfo {
            return PatchInfo(parcel)
        }

        override fun newArray(size: Int): Array<PatchInfo?> {
            return arrayOfNulls(size)
        }
    }
}
