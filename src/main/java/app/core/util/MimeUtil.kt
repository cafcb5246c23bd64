package app.core.util

import android.webkit.MimeTypeMap

/** MIME type of a URL or file name, from its extension. */
class MimeUtil {
    companion object {
        fun getMimeType(url: String?): String? {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension.isNullOrEmpty()) return null
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
        }
    }
}
