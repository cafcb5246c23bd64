/*
 * Adapts an AMap search PoiItem to PoiData. Each property is forwarded to the wrapped item on
 * every read, so values always reflect the item and nothing is cached here.
 */
package location.poi

import app.buildconfig.PoiData
import com.amap.api.services.core.PoiItem

class PoiItemWrapper(private val poiItem: PoiItem) : PoiData {

    override val provinceCode: String?
        get() = poiItem.provinceCode

    override val direction: String?
        get() = poiItem.direction

    override val adName: String?
        get() = poiItem.adName

    /**
     * Builds a new two-element array on each read, latitude first and then longitude. For a point
     * at 39.9, 116.4 it yields [39.9, 116.4], and changing the returned array leaves the item
     * untouched.
     */
    override val latLng: DoubleArray
        get() {
            val point = poiItem.latLonPoint
            return doubleArrayOf(point.latitude, point.longitude)
        }

    override val provinceName: String?
        get() = poiItem.provinceName

    override val cityName: String?
        get() = poiItem.cityName

    override val poiId: String?
        get() = poiItem.poiId

    override val snippet: String?
        get() = poiItem.snippet

    override val title: String?
        get() = poiItem.title

    override val distance: Int
        get() = poiItem.distance

    override val tel: String?
        get() = poiItem.tel

    override val typeDes: String?
        get() = poiItem.typeDes

    override val email: String?
        get() = poiItem.email

    override val typeCode: String?
        get() = poiItem.typeCode

    override val postcode: String?
        get() = poiItem.postcode

    override val cityCode: String?
        get() = poiItem.cityCode

    override val adCode: String?
        get() = poiItem.adCode

    override val businessArea: String?
        get() = poiItem.businessArea

}
