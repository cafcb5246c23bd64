package com.drarezo.location.impl

import com.amap.api.location.AMapLocation
import com.drarezo.location.ILocation

/** An AMap fix as the app's ILocation: the address parts and error come from AMap's answer. */
class AMapLocationImpl(location: AMapLocation) : ILocation<AMapLocation>(location) {
    override val locationType: Int
        get() = location.locationType
    override val locationDetail: String?
        get() = location.locationDetail
    override val address: String?
        get() = location.address
    override val country: String?
        get() = location.country
    override val province: String?
        get() = location.province
    override val city: String?
        get() = location.city
    override val district: String?
        get() = location.district
    override val road: String?
        get() = location.road
    override val street: String?
        get() = location.street
    override val adCode: String?
        get() = location.adCode
    override val cityCode: String?
        get() = location.cityCode
    override val errorCode: Int
        get() = location.errorCode
    override val errorInfo: String?
        get() = location.errorInfo
}
