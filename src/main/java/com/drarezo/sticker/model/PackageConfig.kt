/*
 * Maps a package id to the time of its last query as a row of the package_config Room table, and
 * lets that row travel through a Parcel. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them: id, then timestamp.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "package_config")
class PackageConfig() : Parcelable {
    @PrimaryKey
    var id = ""
    var lastQueryTimestamp = 0L


    constructor(parcel: Parcel) : this() {
        // If the Parcel holds a null string, the id becomes "" instead of the read failing.
        id = parcel.readString() ?: ""
        lastQueryTimestamp = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(lastQueryTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageConfig> {
        override fun createFromParcel(parcel: Parcel): PackageConfig {
            return PackageConfig(parcel)
        }

        override fun newArray(size: Int): Array<PackageConfig?> {
            return arrayOfNulls(size)
        }
    }

}
