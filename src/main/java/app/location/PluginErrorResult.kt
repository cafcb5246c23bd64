/*
 * Bundles a Cordova status, optional JSON data and an error message that defaults to empty.
 */
package app.location

import org.apache.cordova.PluginResult
import org.json.JSONObject

class PluginErrorResult(val status: PluginResult.Status, val data: JSONObject?, val errorMsg: String = "")
