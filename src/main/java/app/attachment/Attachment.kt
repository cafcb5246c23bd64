/*
 * Holds one attachment's metadata, including its download and preview links, size, page count and
 * last update time, with every text field nullable.
 */
package app.attachment

data class Attachment (
        val downloadLink: String?,
        val editOnlineSupported: Boolean,
        val ext: String?,
        val fdDocId: String?,
        val fdId: String?,
        val fdLangType: String?,
        val fdRelMainFlag: String?,
        val fileId: String?,
        val name: String?,
        val pageSize: String?,
        val previewLink: String?,
        val size: String?,
        val lastUpdateTime: Long
)
