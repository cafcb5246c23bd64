/*
 * Exposes a Cordova action, requestPermission, that maps a permission group name from JavaScript
 * to Android runtime permissions and asks the user for any that are not yet granted. execute
 * routes the call to handleRequestPermission, which checks the argument object, picks the
 * permission array and passes it to requestPermissions. If every permission is already granted,
 * the callback gets 0 at once. Otherwise the callback id is kept in callbackId and
 * PermissionActivity is started for a result. onActivityResult later answers that saved callback
 * with 0 or -1 and clears the single stored id.
 */
package com.drarezo.plugin.cordova

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.drarezo.permission.ui.PermissionActivity
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PermissionPlugin : CordovaPlugin() {
    /**
     * Set only when at least one permission is missing, then read and reset to null in
     * onActivityResult.
     */
    private var callbackId: String? = null
    /**
     * Passes the title, description and permission array to PermissionActivity as intent extras
     * and starts it through cordova, so the result comes back to this plugin's onActivityResult
     * under MS_EVM_PERMISSION_ACTIVITY.
     */
    private fun launchPermissionActivity(title: String, desc: String, permissions: Array<String>) {
        val permissionIntent = Intent(cordova.activity, PermissionActivity::class.java)
        permissionIntent.putExtra("com.drarezo.activity.permission.extra.permission_title", title)
        permissionIntent.putExtra("com.drarezo.activity.permission.extra.permission_desc", desc)
        permissionIntent.putExtra("com.drarezo.activity.extra.PERMISSIONS", permissions)
        cordova.startActivityForResult(this, permissionIntent, MS_EVM_PERMISSION_ACTIVITY)
        // Replaces the default window animation with a fade for the activity just started; it has
        // to follow the start call to apply to that transition.
        cordova.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Answers at once with success(0) when the app already holds every permission in the array,
     * and otherwise leaves the answer to PermissionActivity. An empty array leaves uncheckAll
     * true, so it also returns 0 without launching anything.
     */
    private fun requestPermissions(
        title: String,
        desc: String,
        permissions: Array<String>,
        context: CallbackContext
    ) {
        var uncheckAll = true
        var shouldShowAll = false
        for (permission in permissions) {
            val checkResult = ContextCompat.checkSelfPermission(cordova.activity, permission)
            if (!shouldShowAll) {
                shouldShowAll =
                    ActivityCompat.shouldShowRequestPermissionRationale(cordova.activity, permission)
            }
            val isLocationChecked = (checkResult == PackageManager.PERMISSION_GRANTED)
            // uncheckAll starts true and is ANDed with each grant check, so it stays true only if
            // every entry is granted. For example, CAMERA granted but RECORD_AUDIO denied ends it
            // false.
            uncheckAll = uncheckAll and isLocationChecked
        }
        //如果所有权限都已经通过
        if (uncheckAll) {
            context.success(0)
        } else {
            // Saved before launching so onActivityResult can build a CallbackContext for this same
            // JavaScript call.
            callbackId = context.callbackId
            launchPermissionActivity(title, desc, permissions)
        }
    }

    /**
     * Lazily built table of the groups that accept a specific permission key. Only LOCATION and
     * STORAGE have entries, so a non-empty permission key for any other group fails validation.
     * LOCATION_BACKGROUND exists only on API 29 (Q) and later.
     */
    private val permissionMap: HashMap<String, HashMap<String, String>> by lazy {
        hashMapOf(
            "LOCATION" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) hashMapOf(
                "LOCATION_FOREGROUND" to Manifest.permission.ACCESS_FINE_LOCATION,
                "LOCATION_BACKGROUND" to Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) else
                hashMapOf(
                    "LOCATION_FOREGROUND" to Manifest.permission.ACCESS_FINE_LOCATION
                ),
            "STORAGE" to hashMapOf(
                "READ_STORAGE" to Manifest.permission.READ_EXTERNAL_STORAGE,
                "WRITE_STORAGE" to Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
    }

    /**
     * Returns the same lazily created map, typed as a read-only Map.
     */
    private fun getPermissionMap(): Map<String, Map<String, String>> {
        return permissionMap
    }

    /**
     * Reads the first argument as an object with permissionGroup, permission, title and content.
     * optString turns any missing key into an empty string, while a missing or non-object argument
     * ends with the "invalid args" error.
     */
    private fun handleRequestPermission(args: JSONArray, callbackContext: CallbackContext) {
        val obj = args.optJSONObject(0)
        if (obj == null) {
            callbackContext.error("invalid args")
            return
        }
        val mPermissionGroup: String = obj.optString("permissionGroup")
        val mPermission: String = obj.optString("permission")
        val mDescTitle: String = obj.optString("title")
        val mDescContent: String = obj.optString("content")

        var requestedPermission: String? = null
        // Error object for an unknown group, used by the else branch. JSONObject.put returns the
        // object itself, so let yields the filled object.
        val noPermission = JSONObject().let {
            it.put("code", -1)
            it.put("msg", "invalid permission group")
        }


        val groupPermission = getPermissionMap()[mPermissionGroup]
        var isValidPermission = true
        // An empty permission key skips the check and leaves requestedPermission null, so the
        // group's default array is used. A non-empty key must exist in that group's entry.
        // Example: STORAGE with READ_STORAGE requests READ_EXTERNAL_STORAGE alone, while CAMERA
        // with any non-empty key fails with code -2 because CAMERA has no entry.
        if (mPermission.length > 0) {
            isValidPermission = groupPermission?.containsKey(mPermission) ?: false
        }
        if (!isValidPermission) {
            val noPermission = JSONObject().let {
                it.put("code", -2)
                it.put("msg", "invalid permission")
            }
            callbackContext.error(noPermission)
            return
        }
        requestedPermission = groupPermission?.get(mPermission)

        // Each branch uses the single resolved permission when there is one, and otherwise the
        // group's full default array.
        when (mPermissionGroup) {
            "CAMERA" -> {
                requestPermissions(
                    mDescTitle, mDescContent,
                    requestedPermission?.let { arrayOf(it) }
                        ?: arrayOf(Manifest.permission.CAMERA), callbackContext
                )
            }
            "RECORD_AUDIO" -> {
                requestPermissions(
                    mDescTitle,
                    mDescContent,
                    requestedPermission?.let { arrayOf(it) }
                        ?: arrayOf(Manifest.permission.RECORD_AUDIO),
                    callbackContext
                )
            }
            "CALENDAR" -> {
                requestPermissions(
                    mDescTitle, mDescContent,
                    requestedPermission?.let { arrayOf(it) } ?: arrayOf(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    ),
                    callbackContext
                )
            }
            "CONTACTS" -> {
                requestPermissions(
                    mDescTitle, mDescContent,
                    requestedPermission?.let { arrayOf(it) }
                        ?: arrayOf(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                        )
                    ,
                    callbackContext
                )
            }
            "PHONE" -> {
                requestPermissions(
                    mDescTitle, mDescContent,
                    requestedPermission?.let { arrayOf(it) }
                        ?: arrayOf(Manifest.permission.READ_PHONE_STATE), callbackContext
                )
            }
            "STORAGE" -> {
                requestPermissions(
                    mDescTitle, mDescContent,
                    requestedPermission?.let { arrayOf(it) }
                        ?: arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                    callbackContext
                )
            }
            "LOCATION" -> {
                // LOCATION always asks for coarse location, placed before any chosen key. With no
                // key, background location is added only on API 29 and later.
                requestPermissions(
                    mDescTitle, mDescContent, requestedPermission?.let { arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, it) } ?:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    },
                    callbackContext
                ) }
            "INSTALL" -> {
                requestPermissions(
                    mDescTitle, mDescContent,
                    requestedPermission?.let { arrayOf(it) }
                        ?: arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
                    callbackContext
                )
            }
            else -> {
                // Unknown group names, including an empty one, get the code -1 error.
                callbackContext.error(noPermission)
            }
        }
    }

    /**
     * Only requestPermission is handled here. It returns true so Cordova treats the action as
     * accepted, while the answer arrives later through the callback. Any other action goes to the
     * base class.
     */
    @Throws(JSONException::class)
    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        if ("requestPermission" == action) {
            handleRequestPermission(args, callbackContext)
            return true
        }
        return super.execute(action, args, callbackContext)
    }

    /**
     * Matches the result by request code, then answers the saved callback. It sends -1 when no
     * grant array came back or any entry equals PERMISSION_DENIED, and 0 otherwise. An empty grant
     * array holds no denial, so it yields 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (MS_EVM_PERMISSION_ACTIVITY == requestCode) {
            if (callbackId != null) {
                var permissions: Array<String>? = null
                if (intent != null) {
                    permissions = intent.getStringArrayExtra("com.drarezo.activity.result.extra.PERMISSIONS")
                }
                val grantResults = intent?.getIntArrayExtra("com.drarezo.activity.result.extra.PERMISSION_GRANT_RESULTS")
                // A new CallbackContext built from the stored id and webView reaches the original
                // JavaScript callback, because the first context object is not kept.
                val result = CallbackContext(callbackId, webView)
                if (grantResults == null || grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                    result.success(-1)
                } else {
                    result.success(0)
                }
                // Cleared so that a later result with this request code and no pending id is
                // ignored.
                callbackId = null
            }
        }
    }

    companion object {
        /**
         * Request code shared by startActivityForResult and the check in onActivityResult.
         */
        private const val MS_EVM_PERMISSION_ACTIVITY = 2222
    }
}
