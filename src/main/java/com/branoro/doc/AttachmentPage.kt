/*
 * Pairs a page title with its url; both may be null.
 */
package com.branoro.doc

data class AttachmentPage(
    val title: String?,
    val url: String?
)
