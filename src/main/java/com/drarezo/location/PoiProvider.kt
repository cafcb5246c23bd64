package com.drarezo.location

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.buildconfig.PoiResultListener

/** A POI search of one map SDK; it drops its listener when the screen that asked is destroyed. */
interface PoiProvider : LifecycleObserver {

    fun searchPoi(
        keyword: String?, pageSize: Int, pageNum: Int, latitude: Double, longitude: Double,
        city: String?, listener: PoiResultListener
    )

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
}
