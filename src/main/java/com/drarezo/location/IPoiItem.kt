package com.drarezo.location

/** A place found by a POI search, independent of the map SDK that found it. */
interface IPoiItem {
    fun getAdCode(): String?
    fun getAdName(): String?
    fun getBusinessArea(): String?
    fun getCityCode(): String?
    fun getCityName(): String?
    fun getDirection(): String?
    fun getDistance(): Int
    fun getEmail(): String?
    /** latitude, longitude */
    fun getLatLonPoint(): DoubleArray
    fun getPoiId(): String?
    fun getPostcode(): String?
    fun getProvinceCode(): String?
    fun getProvinceName(): String?
    fun getSnippet(): String?
    fun getTel(): String?
    fun getTitle(): String?
    fun getTypeCode(): String?
    fun getTypeDes(): String?
}
