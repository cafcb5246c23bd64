/*
 * Adapts an AMap callback for one-shot requests: the first non-null fix is wrapped, passed to the
 * listener, and then the client is stopped. Null fixes are ignored.
 */
package com.drarezo.location.impl

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.drarezo.location.ILocationListener

class SingleLocationListener(
        val listener: ILocationListener,
        val client: AMapLocationClient
) : AMapLocationListener {
    override fun onLocationChanged(location: AMapLocation?) {
        location?.let {
            listener.onLocationChanged(AMapLocationImpl(it))
            client.stopLocation()
        }
    }
}
