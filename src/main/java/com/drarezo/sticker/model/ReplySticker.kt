/*
 * Represents a received sticker reply as a row of the reply_sticker Room table. The same class is
 * filled by Gson and passed through a Parcel. The Parcel constructor and writeToParcel share a
 * fixed field order, and the database id is not part of it.
 */
package com.drarezo.sticker.model

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * The unique index rejects a second row with the same mid, sender id, sender app key and
 * timestamp, so one reply is stored once no matter how often it arrives.
 */
@Entity(tableName = "reply_sticker",
        indices = [Index(name = "index_unique", value = ["mid","sender_id","sender_appkey","timestamp"], unique = true)])
class ReplySticker() :Parcelable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo()
    @Transient
    var id: Long = 0

    @ColumnInfo(name = "mid")
    var mid: String = ""

    @ColumnInfo(name = "sticker_id")
    var stickerId: String = ""

    @ColumnInfo(name = "sender_name")
    var senderName: String = ""

    @ColumnInfo(name = "sender_id")
    var senderId: String = ""

    @ColumnInfo(name = "sender_appkey")
    var senderAppKey: String = ""

    /**
     * Gson fills this from either a "timestamp" or a "senderTime" JSON key.
     */
    @SerializedName(value = "timestamp", alternate = ["senderTime"])
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = 0;


    /**
     * Each of the five strings must be non-null in the Parcel, or its !! throws.
     */
    constructor(parcel: Parcel) : this() {
        mid = parcel.readString()!!
        stickerId = parcel.readString()!!
        senderName = parcel.readString()!!
        senderId = parcel.readString()!!
        senderAppKey = parcel.readString()!!
        timestamp = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mid)
        parcel.writeString(stickerId)
        parcel.writeString(senderName)
        parcel.writeString(senderId)
        parcel.writeString(senderAppKey)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReplySticker> {
        override fun createFromParcel(parcel: Parcel): ReplySticker {
            return ReplySticker(parcel)
        }

        override fun newArray(size: Int): Array<ReplySticker?> {
            return arrayOfNulls(size)
        }
    }
}
