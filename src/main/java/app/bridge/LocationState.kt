package app.bridge

import org.json.JSONObject

object LocationState {
    var lastLocationObject: JSONObject? = null

    var lastErrorMessage: String? = null

    var isLocationReady: Boolean = false

    /**
     * Returns every field to its initial value: no location, no error, not ready.
     */
    fun reset() {
        lastLocationObject = null
        lastErrorMessage = null
        isLocationReady = false
    }
}
