/*
 * Runs keyword POI searches through the AMap search SDK and returns results as PoiItemWrapper
 * lists. The constructor sets the SDK-wide search language once. searchPoi stores the listener,
 * builds a paged query and starts an asynchronous search with this object as the SDK listener.
 * Both SDK callbacks convert what they get and forward it with the SDK result code, and onDestroy
 * clears callback so later results are dropped.
 */
package com.drarezo.location.impl

import android.content.Context

import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.drarezo.location.PoiProvider
import com.drarezo.util.LocaleHelper

import app.buildconfig.PoiResultListener
import location.poi.PoiItemWrapper

import java.util.Locale

class AMapPoiProvider constructor(private val context: Context) : PoiProvider, PoiSearch.OnPoiSearchListener {
    /**
     * Holds only the latest listener, so a search still in flight when searchPoi is called again
     * reports to the new one.
     */
    private var callback: PoiResultListener? = null

    init {
        ServiceSettings.getInstance().apply {
            // Only an exact SIMPLIFIED_CHINESE match selects zh-CN; every other locale, other
            // Chinese variants included, gets en.
            language = if (LocaleHelper.getLocale(context) == Locale.SIMPLIFIED_CHINESE) {
                "zh-CN"
            } else {
                "en"
            }
        }
    }

    override fun searchPoi(keyword: String?, pageSize: Int, pageNum: Int, latitude: Double, longitude: Double, city: String?, listener: PoiResultListener) {
        callback = listener
        val language = ServiceSettings.getInstance().language
        val query = PoiSearch.Query(keyword, null, city)
        query.pageSize = pageSize
        query.pageNum = pageNum

        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onDestroy() {
        callback = null
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
        val poiItemWrappers = ArrayList<PoiItemWrapper>()
        // A null item still triggers the callback, with an empty list.
        item?.let {
            poiItemWrappers.add(PoiItemWrapper(it))
        }
        callback?.onPoisFound(poiItemWrappers, rCode)
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        val poiItemWrappers = ArrayList<PoiItemWrapper>()
        result?.let {
            it.pois.forEach { item ->
                poiItemWrappers.add(PoiItemWrapper(item))
            }
        }
        callback?.onPoisFound(poiItemWrappers, rCode)
    }

}
