package com.branoro.camerax.utils

import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

/**
 * Picture helpers of the camera screens.
 */
object BitmapUtils {

    /** The rotation that turns the picture at this file uri (or path) upright, or null when it is upright. */
    @JvmStatic
    fun getExifMatrix(imageUri: String?): Matrix? {
        val path = (if (imageUri != null && imageUri.startsWith("file:")) Uri.parse(imageUri).path else imageUri) ?: return null
        val degrees = try {
            ExifInterface(path).rotationDegrees
        } catch (e: Exception) {
            0
        }
        if (degrees == 0) return null
        return Matrix().apply { postRotate(degrees.toFloat()) }
    }
}
