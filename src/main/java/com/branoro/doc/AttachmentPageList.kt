/*
 * Groups AttachmentPage entries with a separately stored pageCount; pages may be null.
 */
package com.branoro.doc

data class AttachmentPageList(
    val pageCount: Int,
    val pages: List<AttachmentPage>?
)
