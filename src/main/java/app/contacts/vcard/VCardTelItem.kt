/*
 * Telephone row on VCardItem2, ordered by seq, whose visibility comes only from the visible
 * callback.
 */
package app.contacts.vcard

import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

class VCardTelItem(
        private val seq: Int,
        private val visible: () -> Boolean,
        user: OrganizationUser,
        private val info: VCardExtInfo?,
        enabled: Boolean,
        labelResId: Int,
        tel: String?,
        vCardExtInfo: VCardExtInfo?,
        vCardUser: OrganizationUser
) : VCardItem2(enabled, labelResId, tel, vCardExtInfo, vCardUser) {
    override fun isEnabled(): Boolean {
        return visible()
    }

    override fun getSeq(): Int {
        return seq
    }

    /**
     * Returns the user's telephone number, the same value the factory passes as tel.
     */
    override fun toString(): String {
        return user.telephonenumber
    }
}
