/*
 * Opens a signature-capture activity when JavaScript calls the "signature" action and returns the
 * chosen file path through the saved Cordova callback. execute must run before onActivityResult,
 * which answers that callback.
 */
package com.branoro.web.plugin

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray

class SignaturePlugin : CordovaPlugin() {
    private var mCallbackContext: CallbackContext? = null

    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        when(action) {
            "signature" -> {
                // Kept so onActivityResult can answer this call; a second call before a result
                // replaces it.
                mCallbackContext = callbackContext
                // Implicit action built from the host package name plus
                // ".SignatureCanvasActivity".
                val intent = Intent(cordova.activity.packageName+".SignatureCanvasActivity")
                cordova.startActivityForResult(this, intent, SIGN_REQUEST_CODE)
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == SIGN_REQUEST_CODE) {
            // Cancelled results, or a missing or empty path extra, fall through to error.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(intent?.getStringExtra(SIGN_FILE_PATH))) {
                mCallbackContext?.success(intent?.getStringExtra(SIGN_FILE_PATH))
            } else {
                mCallbackContext?.error("")
            }
        }
    }

    companion object {
        const val SIGN_FILE_PATH = "SignFilePath"
        /**
         * Lets onActivityResult ignore results for other requests.
         */
        private const val SIGN_REQUEST_CODE = 10000
    }
}
