/*
 * Downloads an image source through Glide, waiting at most 5 seconds, and turns any failure, a
 * timeout included, into ImageDownloadError without the original cause.
 */
package com.drarezo.favorites

import android.content.Context
import com.bumptech.glide.Glide
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.TimeUnit

class ImageDownloader(private val context: Context) : Function<String, File> {
    override fun apply(value: String): File {
        /*--- 下载图片 ---*/
        try {
            return Glide.with(context).download(value).submit().get(5, TimeUnit.SECONDS)
        } catch (throwable: Throwable) {
            throw ImageDownloadError()
        }
    }
}
