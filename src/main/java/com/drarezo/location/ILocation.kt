/*
 * Wraps an Android Location that is also Parcelable so that it can cross a binder call, exposing
 * its latitude, longitude, time and speed. The address, area-code and error fields return null or
 * zero here, and subclasses may override them. Parceling writes the concrete class name of the
 * wrapped location and then the location itself; reading resolves that name to get a class loader
 * for readParcelable. The location must be set, by a constructor or by readFromParcel, before any
 * getter or writeToParcel runs.
 */
package com.drarezo.location

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

open class ILocation<T> : Parcelable where  T : Location, T : Parcelable {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var location: T

    /**
     * Leaves location unassigned, so the caller must set it or call readFromParcel next.
     */
    constructor()
    constructor(location: T) {
        this.location = location
    }

    constructor(source: Parcel) {
        readFromParcel(source)
    }

    open val latitude
        get() = location.latitude
    open val longitude
        get() = location.longitude
    open val time
        get() = location.time
    open val speed: Float
        get() = location.speed
    open val locationType: Int
        get() = 0
    open val locationDetail: String?
        get() = null
    open val address: String?
        get() = null
    open val country: String?
        get() = null
    open val province: String?
        get() = null
    open val city: String?
        get() = null
    open val district: String?
        get() = null
    open val road: String?
        get() = null
    open val street: String?
        get() = null
    open val adCode: String?
        get() = null
    open val cityCode: String?
        get() = null
    open val errorCode: Int
        get() = 0
    open val errorInfo: String?
        get() = null

    fun readFromParcel(source: Parcel) {
        // The concrete location class name precedes the parcelable so its class loader can be used
        val locationClassStr = source.readString()
        // A null or empty class name fails with an IllegalArgumentException that carries no
        // message.
        if (locationClassStr.isNullOrEmpty()) {
            throw IllegalArgumentException()
        }
        val locationClass = Class.forName(locationClassStr)
        // The not-null assertion throws if the parcel held a null parcelable.
        location = (source.readParcelable<T>(locationClass.classLoader))!!
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(location.javaClass.name)
        dest.writeParcelable(location, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ILocation<Location>> =
            object : Parcelable.Creator<ILocation<Location>> {
                // Always builds the base ILocation, so after unparceling the address and error
                // fields fall back to their null or zero defaults.
                override fun createFromParcel(source: Parcel): ILocation<Location> {
                    return ILocation(source)
                }

                override fun newArray(size: Int): Array<ILocation<Location>?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
