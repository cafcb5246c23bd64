/*
 * Text row for an address, built with a seq, a visible callback and an OrganizationUser.
 */
package app.contacts.vcard

import android.text.TextUtils
import com.branoro.model.OrganizationUser

class VCardAddressItem(
        private val seq: Int,
        private val visible: () -> Boolean,
        private val user: OrganizationUser,
        enabled: Boolean,
        labelResId: Int,
        text: String?
) : VCardTextItem2(enabled, labelResId, text) {
    /**
     * Shown when the callback allows it or when the text has content; TextUtils.isEmpty treats
     * null and "" alike, so a blank address hides unless visible() is true.
     */
    override fun isEnabled(): Boolean {
        return visible() || !TextUtils.isEmpty(text)
    }

    override fun getSeq(): Int {
        return seq
    }

    override fun toString(): String {
        return user.telephonenumber
    }
}
