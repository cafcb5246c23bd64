package app.bridge

import android.text.TextUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

object RouteBridge {
    /**
     * A route waits here until a callback is registered; flushRoute clears it only after it has
     * been sent.
     */
    var pendingRoute: String? = null
        private set

    @JvmField
    var pendingParams: Any? = null

    @JvmField
    var callbackContext: CallbackContext? = null

    private fun clearPending() {
        pendingRoute = null
        pendingParams = null
    }

    /**
     * Empty or null routes send nothing. keepCallback keeps the JS callback alive for later
     * routes. With no callback the route stays pending.
     */
    private fun flushRoute() {
        if (!TextUtils.isEmpty(pendingRoute)) {
            val payload = JSONObject()
            payload.put("route", pendingRoute)
            if (pendingParams != null) {
                payload.put("params", pendingParams)
            }
            val result = PluginResult(PluginResult.Status.OK, payload)
            result.setKeepCallback(true)
            val context = callbackContext ?: return
            context.sendPluginResult(result)
            clearPending()
        }
    }

    /**
     * Does not flush: a route set before registration stays pending until the next setRoute call.
     */
    fun registerCallback(callbackContext: CallbackContext) {
        this.callbackContext = callbackContext
    }

    /** The page asks for its tab: a route set before it asked is sent now, later ones as they come. */
    fun getTabName(callbackContext: CallbackContext) {
        registerCallback(callbackContext)
        flushRoute()
    }

    fun setRoute(route: String?) {
        pendingRoute = route
        flushRoute()
    }

    /**
     * setRoute leaves any earlier pendingParams in place, so stale params can ride along with a
     * later route.
     */
    fun setRouteWithParams(route: String?, params: Any?) {
        pendingRoute = route
        pendingParams = params
        flushRoute()
    }
}
