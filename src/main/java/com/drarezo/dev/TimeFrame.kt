/*
 * Carries one time-window record as nullable fields and makes it Parcelable so it can travel in
 * intents and bundles. The Parcel constructor and writeToParcel form a pair that must keep one
 * field order, because values are read back by position.
 */
package com.drarezo.dev

import android.os.Parcel
import android.os.Parcelable

class TimeFrame() : Parcelable {
    var appKey: String? = null
    var createdAt: Long? = null
    var id: String? = null
    var platform: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var status: Float? = null
    var userMip: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field has to go at the
     * same position in both. readValue and as? bring a null Long or Float back as null.
     */
    constructor(parcel: Parcel) : this() {
        appKey = parcel.readString()
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        id = parcel.readString()
        platform = parcel.readString()
        startTime = parcel.readValue(Long::class.java.classLoader) as? Long
        endTime = parcel.readValue(Long::class.java.classLoader) as? Long
        status = parcel.readValue(Float::class.java.classLoader) as? Float
        userMip = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appKey)
        parcel.writeValue(createdAt)
        parcel.writeString(id)
        parcel.writeString(platform)
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
        parcel.writeValue(status)
        parcel.writeString(userMip)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the platform finds it when unparceling TimeFrame objects.
     */
    companion object CREATOR : Parcelable.Creator<TimeFrame> {
        override fun createFromParcel(parcel: Parcel): TimeFrame {
            return TimeFrame(parcel)
        }

        override fun newArray(size: Int): Array<TimeFrame?> {
            return arrayOfNulls(size)
        }


    }

}
