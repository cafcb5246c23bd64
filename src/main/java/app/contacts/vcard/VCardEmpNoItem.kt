/*
 * Text row holding an OrganizationUser, shown only when the visible callback returns true and
 * ordered by the seq it was given.
 */
package app.contacts.vcard

import com.branoro.model.OrganizationUser

class VCardEmpNoItem(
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
