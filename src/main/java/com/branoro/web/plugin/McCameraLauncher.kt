/*
 * Extends the inherited camera launcher so that the actions takePictureX, takePictureNew and
 * takePicture check the matching permission first and then either open a separate camera activity
 * or fall back to the inherited gallery picker. Every other action goes to the parent unchanged.
 * execute stores the JavaScript callback, reads the extra arguments and normally replies at once
 * with a kept NO_RESULT, so the same callback can receive the picture later. The camera activities
 * are started with request codes 3 and 2, which onActivityResult handles on the thread pool; it
 * passes every other code to the parent.
 */
package com.branoro.web.plugin

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import com.branoro.camerax.utils.BitmapUtils
import com.branoro.web.bean.MideaCommonPluginImpl
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import java.io.ByteArrayOutputStream
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.apache.cordova.camera.CameraLauncher
import org.json.JSONArray

class McCameraLauncher : CameraLauncher() {

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // takePictureX reads a direction from index 11 and an optional maximum size from index 12,
        // and its camera result comes back under request code 3.
        if (action == "takePictureX") {
            this.callbackContext = callbackContext
            picParams(args)
            // getInt throws JSONException when index 11 is missing or not numeric, and this read
            // is outside any try, so callers must always send at least twelve arguments.
            val direction = args.getInt(11)
            var maxSize = 200
            if (args.length() >= 13) {
                try {
                    // Example: a thirteenth argument of 500 gives 500, while 0, a negative value
                    // or a non-numeric value keeps the default of 200. With only twelve arguments
                    // the default also stands.
                    maxSize = if (args.getInt(12) > 0) args.getInt(12) else 200
                } catch (ignored: Exception) {
                }
            }
            try{
                // A srcType other than 0, 1 or 2 starts nothing, yet it still receives the kept
                // NO_RESULT reply below, which leaves the JavaScript call waiting.
                when (srcType) {
                    // camera
                    1 -> {
                        // The permission callback may run after this method has returned. The
                        // camera activity starts only when the permission is granted.
                        MideaCommonPluginImpl.requestCameraPermission(cordova.activity){
                            if (it){
                                callTake(maxSize,direction)
                            } else {
                                callbackContext.error("请开启相机权限")
                            }
                        }
                    }
                    // photo library / saved album
                    0, 2 -> {
                        MideaCommonPluginImpl.requestStoragePermission(cordova.activity){
                            if (it){
                                // Gallery picking reuses the inherited getImage with the stored
                                // source, destination and encoding types.
                                getImage(srcType, destType, encodingType)
                            } else {
                                callbackContext.error("请开启系统相册和文件读取权限")
                            }
                        }
                    }
                }
            }catch (e: IllegalArgumentException){
                callbackContext.error("Illegal Argument Exception")
                // After the error message, an extra ERROR result is sent and true is returned, so
                // this path skips the kept NO_RESULT below.
                val r = PluginResult(PluginResult.Status.ERROR)
                callbackContext.sendPluginResult(r)
                return true
            }
            val r = PluginResult(PluginResult.Status.NO_RESULT)
            // keepCallback leaves the callback open, so onActivityResult or a permission-denied
            // branch can still report to it later.
            r.keepCallback = true
            callbackContext.sendPluginResult(r)
            return true
        }else if (action == "takePictureNew" || action == "takePicture") {
            this.callbackContext = callbackContext
            picParams(args)
            val direction = args.getInt(11);
            var aspectRatio = 0.0;
            if (args.length() >= 13) {
                try {
                    aspectRatio = args.getDouble(12)
                } catch (ignored: Exception) {
                }
            }
            try{
                when (srcType) {
                    // camera
                    1 -> {
                        MideaCommonPluginImpl.requestCameraPermission(cordova.activity){
                            if (it){
                                callTakePictureNew(destType,encodingType,direction,aspectRatio)
                            } else {
                                callbackContext.error("请开启相机权限")
                            }
                        }
                    }
                    // photo library / saved album
                    0, 2 -> {
                        MideaCommonPluginImpl.requestStoragePermission(cordova.activity){
                            if (it){
                                getImage(srcType, destType, encodingType)
                            } else {
                                // A denied storage permission here reports an error to JavaScript.
                                callbackContext.error("请开启系统相册和文件读取权限")
                            }

                        }
                    }
                }
            }catch (e: IllegalArgumentException){
                callbackContext.error("Illegal Argument Exception")
                val r = PluginResult(PluginResult.Status.ERROR)
                callbackContext.sendPluginResult(r)
                return true
            }
            val r = PluginResult(PluginResult.Status.NO_RESULT)
            r.keepCallback = true
            callbackContext.sendPluginResult(r)
            return true
        }else {
            //其他方法不改源码
            return super.execute(action, args, callbackContext)
        }
    }

    /**
     * Starts the camera activity by class name inside this app's own package. Quality and target
     * size come from fields held by the parent, and request code 3 ties the reply to the
     * base64-or-URI handling in onActivityResult.
     */
    private fun callTake(maxSize: Int, direction: Int) {
        val name = ComponentName(cordova.activity, "com.branoro.camerax.CameraActivity")
        val intent = Intent()
        intent.component = name
        intent.putExtra("quality", mQuality)
        intent.putExtra("width", targetWidth)
        intent.putExtra("height", targetHeight)
        intent.putExtra("direction", direction)
        intent.putExtra("maxSize", maxSize)
        this.cordova.startActivityForResult(this, intent, 3)
    }

    /**
     * Works like callTake, but for a different camera activity. It passes aspectRatio instead of
     * maxSize and uses request code 2, whose reply is always location-based rather than inline
     * data.
     */
    private fun callTakePictureNew(returnType: Int, encodingType: Int, direction: Int, aspectRatio: Double) {
        val name = ComponentName(cordova.activity, "com.drarezo.camera.CameraNewActivity")
        val intent = Intent()
        intent.component = name
        intent.putExtra("quality", mQuality)
        intent.putExtra("width", targetWidth)
        intent.putExtra("height", targetHeight)
        intent.putExtra("direction", direction)
        intent.putExtra("aspectRatio", aspectRatio)
        this.cordova.startActivityForResult(this, intent, 2)
    }

    /**
     * Both camera request codes do their work on the Cordova thread pool, which keeps decoding and
     * compression off the UI thread. For codes 2 and 3, any result other than RESULT_OK is
     * reported as a cancel, and every other code is left to the parent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            cordova.threadPool.submit {
                // The camera activity must put its output location under the extra named uri. The
                // value from getLastUri is sent when it is non-null; otherwise the raw URI string
                // is sent.
                val uri = Uri.parse(intent!!.getStringExtra("uri"))
                val pic = getLastUri(uri)
                if (pic == null) {
                    callbackContext!!.success(uri.toString())
                } else {
                    callbackContext!!.success( pic)
                }
            }
        }else if(resultCode== Activity.RESULT_OK&&requestCode==3){
            cordova.threadPool.submit {
                // destType 0 selects the inline base64 reply. Any other value returns a location,
                // as request code 2 does.
                if (destType == 0) {
                    try {
                        val imageUri = intent!!.getStringExtra("uri")
                        val uri = Uri.parse(imageUri)
                        // A non-null matrix from the image's EXIF data is applied through
                        // createBitmap with filtering. A null matrix keeps the decoded bitmap
                        // unchanged.
                        val matrix = BitmapUtils.getExifMatrix(imageUri)
                        val bitmap = NBSBitmapFactoryInstrumentation.decodeStream(cordova.activity.contentResolver.openInputStream(uri))
                        val srcBitmap = if (null != matrix)
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        else {
                            bitmap
                        }
                        val bos = ByteArrayOutputStream()
                        // encodingType 0 compresses as JPEG and any other value as PNG. mQuality
                        // is passed either way, although PNG compression ignores it.
                        srcBitmap.compress(if (this.encodingType == 0) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG,
                                mQuality, bos)
                        // NO_WRAP keeps the base64 text on one line with no line breaks.
                        callbackContext!!.success(String(Base64.encode(bos.toByteArray(), Base64.NO_WRAP), charset("UTF-8")))
                        // Recycling happens only after success has been called, by which point the
                        // bytes are already copied into the base64 string.
                        srcBitmap.recycle()
                    } catch (e: Exception) {
                        // Any failure in opening, decoding or encoding, including a null intent,
                        // reaches JavaScript as the exception's message.
                        callbackContext!!.error(e.message)
                    }

                } else {
                    try {
                        val uri = Uri.parse(intent!!.getStringExtra("uri"))
                        val pic = getLastUri(uri)
                        if (pic == null) {
                            callbackContext!!.success(uri.toString())
                        } else {
                            callbackContext!!.success(pic)
                        }
                    } catch (e: Exception) {
                        callbackContext!!.error(e.message)
                    }

                }
            }
        }else if(requestCode==2||requestCode==3){
            // Cancelling or failing either custom camera activity ends the call with this error
            // string, so codes 2 and 3 never reach the parent.
            callbackContext!!.error("Camera cancelled.")
        }else{
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }
}
