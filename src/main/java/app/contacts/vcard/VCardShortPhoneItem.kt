/*
 * Short-phone row that keeps the parsed contactExtras object and reads its "short_phone" key on
 * demand.
 */
package app.contacts.vcard

import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import org.json.JSONObject

class VCardShortPhoneItem(
        private val seq: Int,
        private val contactExtras: JSONObject?,
        private val visible: () -> Boolean,
        private val info: VCardExtInfo?,
        user: OrganizationUser,
        enabled: Boolean,
        labelResId: Int,
        shortPhone: String?,
        vCardExtInfo: VCardExtInfo?,
        vCardUser: OrganizationUser
) : VCardItem2(enabled, labelResId, shortPhone, vCardExtInfo, vCardUser) {
    /**
     * Shown if visible() is true or the extras hold a non-empty short_phone; with null extras only
     * visible() counts.
     */
    override fun isEnabled(): Boolean {
        return visible()
                || !(contactExtras?.optString("short_phone")).isNullOrEmpty()
    }

    override fun getSeq(): Int {
        return seq
    }

    /**
     * A missing key and null extras both give "", so this never returns null.
     */
    override fun toString(): String {
        return contactExtras?.optString("short_phone") ?: ""
    }
}
