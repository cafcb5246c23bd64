/*
 * Phone row built on VCardItem2 rather than the text-row base, shown according to the visible
 * callback and ordered by seq.
 */
package app.contacts.vcard

import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

class VCardPhoneItem(
        private val seq: Int,
        private val visible: () -> Boolean,
        user: OrganizationUser,
        private val info: VCardExtInfo?,
        enabled: Boolean,
        labelResId: Int,
        phone: String?,
        vCardExtInfo: VCardExtInfo?,
        vCardUser: OrganizationUser
) : VCardItem2(enabled, labelResId, phone, vCardExtInfo, vCardUser) {
    override fun isEnabled(): Boolean {
        return visible()
    }

    override fun getSeq(): Int {
        return seq
    }

    /**
     * Returns the user's mobile number, the same value the factory passes as phone.
     */
    override fun toString(): String {
        return user.mobile
    }
}
