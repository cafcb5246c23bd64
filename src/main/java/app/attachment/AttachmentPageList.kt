/*
 * Holds a page count with an optional list of attachment pages.
 */
package app.attachment

data class AttachmentPageList (
        val pageCount: Int,
        val pages: List<AttachmentPage>?
)
