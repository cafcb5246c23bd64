/*
 * Text row holding an OrganizationUser, shown only when the visible callback returns true and
 * sorted by the seq it was built with.
 */
package app.contacts.vcard

import com.branoro.model.OrganizationUser

class VCardAccountItem(
        private val seq: Int,
        private val visible: () -> Boolean,
        private val user: OrganizationUser,
        enabled: Boolean,
        labelResId: Int,
        text: String?
) : VCardTextItem2(enabled, labelResId, text) {
    override fun isEnabled(): Boolean {
        return visible()
    }

    override fun getSeq(): Int {
        return seq
    }
}
