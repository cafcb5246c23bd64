/*
 * Pairs a nullable page title with its nullable URL.
 */
package app.attachment

data class AttachmentPage (
        val title: String?,
        val url: String?
)
