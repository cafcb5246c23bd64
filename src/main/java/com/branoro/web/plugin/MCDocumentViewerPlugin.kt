/*
 * Opens a document in an in-app viewer activity when JavaScript calls previewWithFiles with an
 * object holding type, url and an optional title. execute validates the type and the address
 * scheme, then starts the viewer with an Intent whose action is the app package name plus a fixed
 * suffix. The callback gets code 0 as soon as the viewer starts, or an error code when validation
 * fails, and onActivityResult answers the stored context again when the viewer returns.
 */
package com.branoro.web.plugin

import android.content.Intent
import android.net.Uri
import com.drarezo.http.result.Result
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray

class MCDocumentViewerPlugin : CordovaPlugin() {
    /**
     * Overwritten by each execute call, so only the newest request is answered from
     * onActivityResult.
     */
    private var mCallbackContext: CallbackContext? = null
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        mCallbackContext = callbackContext
        when (action) {
            METHOD_SHOW_DOCUMENT -> {
                try {
                    // optString gives an empty string for a missing key, so a missing type fails
                    // with code 2 and a missing url with code 1; the type match is case-sensitive,
                    // so "PDF" is rejected.
                    val type = args.getJSONObject(0).optString(EXTRA_TYPE)
                    val path = args.getJSONObject(0).optString(EXTRA_URL)
                    if (!SUPPORT_TYPE.contains(type)) {
                        callbackContext.error(Result.empty<Void>().apply {
                            setCode(2)
                            setMsg("不支持的文档类型")
                        }.toString())
                        return true
                    }
                    var supportFlag = false
                    for (support in SUPPORT_PROTOCOL) {
                        if (path != null && path.startsWith(support)) {
                            supportFlag = true
                            break
                        }
                    }
                    if (!supportFlag) {
                        callbackContext.error(Result.empty<Void>().apply {
                            setCode(1)
                            setMsg("文档地址无效")
                        }.toString())
                        return true
                    }
                    val intent = Intent(cordova.activity.packageName + ACTION_NAME)
                    intent.putExtra(EXTRA_TYPE, type)
                    // the viewer takes a local file by its path, a remote one by its URL
                    intent.putExtra(EXTRA_PATH, if (path.startsWith("file://")) Uri.parse(path).path else path)
                    intent.putExtra(EXTRA_TITLE, args.getJSONObject(0).optString(EXTRA_TITLE))
                    cordova.startActivityForResult(this, intent, REQUEST_DOC)
                    callbackContext.success(Result.empty<Void>().apply {
                        setCode(0)
                    }.toString())
                } catch (e: Exception) {
                    // An empty args array makes getJSONObject throw, and its message is sent as
                    // the error.
                    callbackContext.error(e.message)
                }
            }
        }
        // Returns true for any action, including unknown ones, which get no reply.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any result code from the viewer, including cancel, is reported as success.
        if (requestCode == REQUEST_DOC) {
            mCallbackContext?.success()
        }
    }

    companion object {
        private const val METHOD_SHOW_DOCUMENT = "previewWithFiles"

        /**
         * 文档类型
         */
        private const val EXTRA_TYPE = "type"

        /**
         * 文档路径
         */
        private const val EXTRA_PATH = "path"

        /**
         * 文档标题
         */
        private const val EXTRA_TITLE = "title"

        /**
         * 文档链接
         */
        private const val EXTRA_URL = "url"

        private const val ACTION_NAME = ".ccs.DocumentViewerActivity"
        private const val REQUEST_DOC = 1
        private val SUPPORT_TYPE = arrayOf("doc", "docx", "txt", "xls", "xlsx", "ppt", "pptx", "pdf")
        private val SUPPORT_PROTOCOL = arrayOf("http://", "https://", "file://")
    }
}
