/*
 * Read-only view of a point of interest. It holds identifiers, address and region names and codes,
 * contact fields, type, distance, and coordinates as a DoubleArray.
 */
package app.buildconfig

interface PoiData {
    val provinceCode: String?

    val direction: String?

    val adName: String?

    val latLng: DoubleArray

    val provinceName: String?

    val cityName: String?

    val poiId: String?

    val snippet: String?

    val title: String?

    val distance: Int

    val tel: String?

    val typeDes: String?

    val email: String?

    val typeCode: String?

    val postcode: String?

    val cityCode: String?

    val adCode: String?

    val businessArea: String?
}
