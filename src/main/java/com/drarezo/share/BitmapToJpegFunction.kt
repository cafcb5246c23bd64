/*
 * Encodes a Bitmap as JPEG bytes at quality 100 through an in-memory stream, used as the RxJava
 * map step for share thumbnails.
 */
package com.drarezo.share

import android.graphics.Bitmap
import io.reactivex.functions.Function
import java.io.ByteArrayOutputStream

object BitmapToJpegFunction : Function<Bitmap, ByteArray> {
    override fun apply(bitmap: Bitmap): ByteArray {
        ByteArrayOutputStream().apply {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
            return this.toByteArray()
        }
    }
}
