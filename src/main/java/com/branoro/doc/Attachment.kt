/*
 * Holds one attachment's details as an immutable value. Every field except editOnlineSupported and
 * lastUpdateTime may be null.
 */
package com.branoro.doc

data class Attachment(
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
