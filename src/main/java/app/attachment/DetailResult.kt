/*
 * Carries a success flag and an optional list of attachments.
 */
package app.attachment

data class DetailResult(val success: Boolean,
                        val data:List<Attachment>?
)
