/*
 * Adapts a PoiItem from the AMap search SDK to IPoiItem. Each getter reads the matching property
 * of the wrapped item, so values pass through as they are, nulls included. Only getLatLonPoint
 * reshapes the data, turning the SDK point object into a plain array.
 */
package com.drarezo.location.impl

import com.amap.api.services.core.PoiItem
import com.drarezo.location.IPoiItem

/**
 * Holds the SDK item for the adapter's whole life; it is never replaced after construction.
 */
internal class AMapPoiItem(private val poiItem: PoiItem) : IPoiItem {

    override fun getAdCode(): String? {
        return poiItem.adCode
    }

    override fun getAdName(): String? {
        return poiItem.adName
    }

    override fun getBusinessArea(): String? {
        return poiItem.businessArea
    }

    override fun getCityCode(): String? {
        return poiItem.cityCode
    }

    override fun getCityName(): String? {
        return poiItem.cityName
    }

    override fun getDirection(): String? {
        return poiItem.direction
    }

    /**
     * Returns the SDK's integer distance as it is, with no unit conversion.
     */
    override fun getDistance(): Int {
        return poiItem.distance
    }

    override fun getEmail(): String? {
        return poiItem.email
    }

    /**
     * Builds a new two-element array on each call, latitude at index 0 and longitude at index 1.
     * Example: a point at 39.9, 116.4 gives [39.9, 116.4]. The wrapped item must have a
     * latLonPoint, because both properties are read from it without a null check.
     */
    override fun getLatLonPoint(): DoubleArray {
        return doubleArrayOf(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)
    }

    override fun getPoiId(): String? {
        return poiItem.poiId
    }

    override fun getPostcode(): String? {
        return poiItem.postcode
    }

    override fun getProvinceCode(): String? {
        return poiItem.provinceCode
    }

    override fun getProvinceName(): String? {
        return poiItem.provinceName
    }

    override fun getSnippet(): String? {
        return poiItem.snippet
    }

    override fun getTel(): String? {
        return poiItem.tel
    }

    override fun getTitle(): String? {
        return poiItem.title
    }

    override fun getTypeCode(): String? {
        return poiItem.typeCode
    }

    override fun getTypeDes(): String? {
        return poiItem.typeDes
    }
}
