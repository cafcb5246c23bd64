/*
 * Holds one location record as mutable properties: coordinates, reverse-geocoded address parts,
 * phone and network details and fix metadata. It can be passed between Android components as a
 * Parcel. writeToParcel and the Parcel constructor walk the same fixed sequence of fields, so both
 * lists must keep one order and matching read and write types. The companion CREATOR gives Android
 * a LocationInfoCreator, which rebuilds instances through that constructor.
 */
package com.drarezo.rest.result

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-argument primary constructor leaves every property at null, or 0 for collectTime, for
 * callers to fill in.
 */
class LocationInfo() : Parcelable {
    var engineerCode: String? = null
    var engineerTel: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var status: String? = null
    var attribute1: String? = null
    var attribute2: String? = null
    var collectTime:Long=0//采集时间
    /*手机信息*/
    var notification: String? = null
    var wifi: String? = null
    var os: String? = null
    var phoneModel: String? = null
    var osVersion: String? = null

    /**
     * Delegating to this() runs all property initializers first, including those declared below,
     * so these assignments are not reset afterwards. Each read takes the next value in the parcel,
     * so the order must match writeToParcel field for field.
     */
    constructor(parcel: Parcel) : this() {
        engineerCode = parcel.readString()
        engineerTel = parcel.readString()
        longitude = parcel.readString()
        latitude = parcel.readString()
        status = parcel.readString()
        attribute1 = parcel.readString()
        attribute2 = parcel.readString()
        collectTime = parcel.readLong()
        notification = parcel.readString()
        wifi = parcel.readString()
        os = parcel.readString()
        phoneModel = parcel.readString()
        osVersion = parcel.readString()
        // These primitive reads always give a non-null value, so after a round trip a numeric
        // field that was null cannot be told apart from zero.
        altitude = parcel.readDouble()
        verticalAccuracyMeters = parcel.readDouble()
        speed = parcel.readDouble()
        course = parcel.readDouble()
        isOffset = parcel.readInt()
        country = parcel.readString()
        adCode = parcel.readString()
        address = parcel.readString()
        province = parcel.readString()
        cityCode = parcel.readString()
        city = parcel.readString()
        district = parcel.readString()
        road = parcel.readString()
        poiId = parcel.readString()
        poiName = parcel.readString()
        street = parcel.readString()
        streetNum = parcel.readString()
        floor = parcel.readString()
        errorInfo = parcel.readString()
        locationDetail = parcel.readString()
        description = parcel.readString()
        locationType = parcel.readString()
        conScenario = parcel.readString()

        provider = parcel.readString()
        extraInfo = parcel.readString()
        isFixLastLocation = parcel.readInt()
        elapsedRealtimeNanos = parcel.readLong()
        accuracy = parcel.readDouble()
        mUrl = parcel.readString()
        mPhone = parcel.readString()
        postalCode = parcel.readString()
        coordinateType = parcel.readString()
        collectType = parcel.readString()
    }

    /*位置信息*/
    var altitude: Double? = null//海拔
    var verticalAccuracyMeters: Double? = null//高度精度

    /**
     * 速度
     */
    var speed: Double? = null
    var course: Double? = null//角度

    /**
     * 是否偏移
     */
    var isOffset: Int? = null

    /**
     * 国家
     */
    var country: String? = null
    var adCode: String? = null

    /**
     * 地址
     */
    var address: String? = null

    /**
     * 省
     */
    var province: String? = null
    var cityCode: String? = null
    var city: String? = null
    var district: String? = null
    var road: String? = null

    var poiId: String? = null
    var poiName: String? = null
    var street: String? = null
    var streetNum: String? = null
    var floor: String? = null

    var errorInfo: String? = null

    var locationDetail: String? = null

    /**
     * 定位结果描述
     */
    var description: String? = null

    var locationType: String? = null

    var conScenario: String? = null

    var provider: String? = null

    var extraInfo: String? = null

    var isFixLastLocation: Int? = null
    var elapsedRealtimeNanos: Long? = null
    var accuracy: Double? = null
    var mUrl: String? = null
    var mPhone: String? = null
    var postalCode: String? = null
    var coordinateType: String? = null
    var collectType: String? = null
    /**
     * writeString encodes null itself, but the primitive writes need a concrete value. Adding,
     * removing or reordering a line here without the same change in the Parcel constructor shifts
     * every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(engineerCode)
        parcel.writeString(engineerTel)
        parcel.writeString(longitude)
        parcel.writeString(latitude)
        parcel.writeString(status)
        parcel.writeString(attribute1)
        parcel.writeString(attribute2)
        parcel.writeLong(collectTime)
        parcel.writeString(notification)
        parcel.writeString(wifi)
        parcel.writeString(os)
        parcel.writeString(phoneModel)
        parcel.writeString(osVersion)
        // A null altitude is written as 0.0 and read back as 0.0, so these elvis defaults decide
        // what null turns into on the receiving side.
        parcel.writeDouble(altitude?:0.0)
        parcel.writeDouble(verticalAccuracyMeters?:0.0)
        parcel.writeDouble(speed?:0.0)
        parcel.writeDouble(course?:0.0)
        parcel.writeInt(isOffset?:0)
        parcel.writeString(country)
        parcel.writeString(adCode)
        parcel.writeString(address)
        parcel.writeString(province)
        parcel.writeString(cityCode)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(road)
        parcel.writeString(poiId)
        parcel.writeString(poiName)
        parcel.writeString(street)
        parcel.writeString(streetNum)
        parcel.writeString(floor)
        parcel.writeString(errorInfo)
        parcel.writeString(locationDetail)
        parcel.writeString(description)
        parcel.writeString(locationType)
        parcel.writeString(conScenario)
        parcel.writeString(provider)
        parcel.writeString(extraInfo)
        // isFixLastLocation and elapsedRealtimeNanos follow the same rule, so null arrives as 0.
        parcel.writeInt(isFixLastLocation?:0)
        parcel.writeLong(elapsedRealtimeNanos?:0)
        parcel.writeDouble(accuracy?:0.0)
        parcel.writeString(mUrl)
        parcel.writeString(mPhone)
        parcel.writeString(postalCode)
        parcel.writeString(coordinateType)
        parcel.writeString(collectType)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild a LocationInfo from parcel data, or allocate an array of them.
     */
    class LocationInfoCreator : Parcelable.Creator<LocationInfo> {
        override fun createFromParcel(parcel: Parcel): LocationInfo {
            return LocationInfo(parcel)
        }

        /**
         * The array has the size the caller asks for, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<LocationInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField val CREATOR = LocationInfoCreator()
    }
}
