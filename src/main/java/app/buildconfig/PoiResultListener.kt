/*
 * Receives the points of interest found, along with a page count.
 */
package app.buildconfig

interface PoiResultListener {

    fun onPoisFound(poiData: List<PoiData>, pageCount: Int)

}
