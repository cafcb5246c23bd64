package app.common.media.picker.util

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Turns a picture's uri into a file the image tools can read.
 */
object ImageUriUtils {

    /** A file uri or path is its file; a content uri is copied into the cache first. */
    @JvmStatic
    fun resolve(context: Context, uri: Uri): File {
        if (uri.scheme == "content") {
            val file = File(context.cacheDir, "picked_" + System.nanoTime())
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            return file
        }
        return File(if (uri.scheme == "file") uri.path!! else uri.toString())
    }
}
