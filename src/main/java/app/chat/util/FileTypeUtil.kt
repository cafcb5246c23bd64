package app.chat.util

import android.webkit.MimeTypeMap

/** File types of URLs and file names, from their extensions. */
object FileTypeUtil {
    fun getMimeType(url: String?): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension.isNullOrEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }
}
