/*
 * Signature row that is always shown, whatever enabled flag its base receives, and is ordered by
 * its seq.
 */
package app.contacts.vcard

import com.branoro.model.OrganizationUser

class VCardSignItem(
        private val seq: Int,
        private val user: OrganizationUser,
        enabled: Boolean,
        labelResId: Int,
        text: String?
) : VCardTextItem2(enabled, labelResId, text) {
    override fun getSeq(): Int {
        return seq
    }

    override fun isEnabled(): Boolean {
        return true
    }
}
