/*
 * Builds each kind of card row from an OrganizationUser, pairing it with a label string resource,
 * the caller's seq and usually a visible callback. Most rows take their text straight from a user
 * field. Address, short phone and short tel rows parse user.contactExtras as JSON and read one
 * key. Position and employment-status rows compute their text. The factory keeps no state between
 * calls.
 */
package app.contacts.vcard

import android.content.Context
import com.drarezo.base.annotation.McAspect
import com.drarezo.log.MLog
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import org.json.JSONObject

object VCardItemFactory {
    /**
     * The false flag goes to the base constructor, but VCardAccountItem.isEnabled ignores it and
     * asks visible(); the text is user.uid.
     */
    fun accountItem(user: OrganizationUser, seq: Int, visible: () -> Boolean): VCardItem {
        return VCardAccountItem(
            seq,
            visible,
            user,
            false,
            R.string.p_contacts_vcard_label_account,
            user.uid
        )
    }

    fun addressItem(user: OrganizationUser, seq: Int, visible: () -> Boolean): VCardItem {
        // As with the phone extras below, a null or malformed contactExtras is logged and the
        // address falls back to an empty string.
        val json = try {
            JSONObject(user.contactExtras)
        } catch (e: Exception) {
            MLog.e(e)
            null
        }
        // optString also yields "" when the key is absent, so address is never null.
        val address = json?.optString("address") ?: ""
        return VCardAddressItem(
            seq,
            visible,
            user,
            true,
            R.string.p_contacts_vcard_label_address,
            address
        )
    }

    fun positionItem(
        user: OrganizationUser,
        seq: Int,
        visible: () -> Boolean
    ): VCardItem {
        // Starts empty, so a user with neither department field gets a blank position, and
        // departmentPathName, when set, overrides departmentname. Example: departmentname "Sales"
        // with positionname "Lead" gives "Sales_Lead"; adding departmentPathName "HQ/Sales" gives
        // "HQ/Sales_Lead".
        var text = ""
        user.departmentname?.let {
            text = it + "_" + user.positionname
        }
        user.departmentPathName?.let {
            text = it + "_" + user.positionname
        }
        return VCardPositionItem(
            seq,
            user,
            text,
            true,
            R.string.p_contacts_vcard_label_position,
            text
        )
    }

    fun empStatusItem(
        context: Context,
        user: OrganizationUser,
        seq: Int,
        visible: () -> Boolean
    ): VCardItem {
        // empstatus becomes a zero-based index into the emp_status string array, so a value of 2
        // picks the third entry; an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        val empStatus = context.resources.getStringArray(R.array.emp_status)[Integer.valueOf(user.empstatus)]
        return VCardEmpStatusItem(
            seq,
            empStatus,
            true,
            R.string.p_contacts_vcard_label_emp_status,
            empStatus
        )
    }

    /**
     * As in accountItem, VCardEmpNoItem.isEnabled overrides the false flag with visible(); the
     * text is user.employeenumber.
     */
    fun empNoItem(user: OrganizationUser, seq: Int, visible: () -> Boolean): VCardItem {
        return VCardEmpNoItem(
            seq,
            visible,
            user,
            false,
            R.string.p_contacts_vcard_label_empno,
            user.employeenumber
        )
    }

    fun mailItem(user: OrganizationUser, seq: Int, visible: () -> Boolean): VCardItem {
        return VCardMailItem(
            seq,
            visible,
            user,
            true,
            R.string.p_contacts_vcard_label_mail,
            user.mail
        )
    }

    fun phoneItem(
        info: VCardExtInfo?,
        user: OrganizationUser,
        seq: Int,
        visible: () -> Boolean
    ): VCardItem {
        // info and user are handed over twice: once for the row's own fields and once as the
        // trailing VCardItem2 constructor arguments.
        return VCardPhoneItem(
            seq,
            visible,
            user,
            info,
            true,
            R.string.p_contacts_vcard_label_phone,
            user.mobile,
            info,
            user
        )
    }

    fun shortPhoneItem(
        info: VCardExtInfo?,
        user: OrganizationUser,
        seq: Int,
        visible: () -> Boolean
    ): VCardItem {
        // Unlike addressItem, a failed parse leaves both contactExtras and text null. The parsed
        // object goes into the row so that its isEnabled and toString can read "short_phone"
        // again.
        var contactExtras: JSONObject? = null
        try {
            contactExtras = JSONObject(user.contactExtras)
        } catch (e: Exception) {
            MLog.e(e)
        }
        val text = contactExtras?.optString("short_phone")
        return VCardShortPhoneItem(
            seq,
            contactExtras,
            visible,
            info,
            user,
            true,
            R.string.p_contacts_vcard_label_shortphone,
            text,
            info,
            user
        )
    }

    fun shortTelItem(
        info: VCardExtInfo?,
        user: OrganizationUser,
        seq: Int,
        visible: () -> Boolean
    ): VCardItem {
        // Same parsing as shortPhoneItem, reading "short_tel"; a null or malformed contactExtras
        // is logged and yields a null text.
        var contactExtras: JSONObject? = null
        try {
            contactExtras = JSONObject(user.contactExtras)
        } catch (e: Exception) {
            MLog.e(e)
        }
        val text = contactExtras?.optString("short_tel")
        return VCardShortTelItem(
            seq,
            contactExtras,
            visible,
            info,
            user,
            true,
            R.string.p_contacts_vcard_label_short_tel,
            text,
            info,
            user
        )
    }

    /**
     * Takes no visible callback; VCardSignItem.isEnabled always returns true.
     */
    fun signItem(user: OrganizationUser, seq: Int): VCardItem {
        return VCardSignItem(
            seq,
            user,
            true,
            R.string.p_contacts_vcard_label_sign,
            user.signature
        )
    }

    fun telItem(
        info: VCardExtInfo?,
        user: OrganizationUser,
        seq: Int,
        visible: () -> Boolean
    ): VCardItem {
        return VCardTelItem(
            seq,
            visible,
            user,
            info,
            true,
            R.string.p_contacts_vcard_label_tel,
            user.telephonenumber,
            info,
            user
        )
    }

    /**
     * VCardPositionItem.isEnabled asks this whether to show its row; the body returns true for any
     * appkey.
     */
    @McAspect
    fun allowAccess(appkey: String): Boolean {
        return true
    }
}
