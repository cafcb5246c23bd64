/*
 * Parcelable request for location updates that carries an accuracy mode, a single-shot flag and an
 * interval. The Builder in the companion fills in defaults for any value left unset, and CREATOR
 * rebuilds a request from a parcel in the same field order that writeToParcel uses.
 */
package com.drarezo.location

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmField

class LocationRequest(@Mode val mode: Int, var singleShot: Boolean, val interval: Long) :
    Parcelable {
    /**
     * Reads the values in write order: mode as an int, then the flag as an int where only 1 means
     * true, then interval as a long.
     */
    constructor(source: Parcel) : this(source.readInt(), 1 == source.readInt(), source.readLong())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mode)
        // The boolean is written as an int because it is read back as an int.
        dest.writeInt(if (singleShot) 1 else 0)
        dest.writeLong(interval)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * With SOURCE retention the check exists only for lint, so other integers still compile and
     * are passed on unchanged.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        Battery_Saving,
        Device_Sensors,
        High_Accuracy
    )
    annotation class Mode

    companion object Options {
        const val DEFAULT_INTERVAL =2000L
        const val Battery_Saving = 1
        const val Device_Sensors = 2
        const val High_Accuracy = 3
        class Builder {
            private var singleShot = false
            /**
             * The defaults are High_Accuracy, not single-shot, and DEFAULT_INTERVAL, which is
             * 2000.
             */
            private var mode = High_Accuracy
            private var interval = DEFAULT_INTERVAL

            /**
             * Java callers see this method under the name setSingleShot2.
             */
            @JvmName("setSingleShot2")
            fun setSingleShot(singleShot: Boolean): Builder {
                this.singleShot = singleShot
                return this
            }

            fun setMode(@Mode mode: Int): Builder {
                this.mode = mode
                return this
            }

            /**
             * The lower bound of 1000 is only a lint hint; build does not validate it, so smaller
             * values go through.
             */
            fun setInterval(@IntRange(from = 1000L) interval: Long): Builder {
                this.interval = interval
                return this
            }

            fun build(): LocationRequest {
                return LocationRequest(mode, singleShot, interval)
            }

        }

        @JvmField
        val CREATOR: Parcelable.Creator<LocationRequest> = object : Parcelable.Creator<LocationRequest> {
            override fun createFromParcel(source: Parcel): LocationRequest {
                return LocationRequest(source)
            }

            override fun newArray(size: Int): Array<LocationRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
