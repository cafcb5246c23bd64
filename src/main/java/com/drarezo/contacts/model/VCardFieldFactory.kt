/*
 * Builds the contact-card fields shown for an organization user, each one an anonymous subclass of
 * VCardTxtField, VCardPhoneField or VCardMailField. Every factory takes the user and a seq value,
 * which the field returns from getSeq(), and all but createSignField also take a visible lambda.
 * Values come from OrganizationUser properties, or from the user's contactExtras JSON string for
 * the short phone, short tel and address fields. The department and mail fields override showSheet
 * to open an McActionSheet whose item positions map to actions such as opening the organization
 * view, copying the value or composing mail.
 */
package com.drarezo.contacts.model

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import com.drarezo.base.annotation.McAspect
import com.drarezo.contacts.activity.OrganizationActivity
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.commonui.util.ClassUtil
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import com.branoro.utils.MailUtil
import org.json.JSONObject

object VCardFieldFactory {

    /**
     * Builds the department and position field. Its visibility comes from isVisible(user.appkey),
     * not from the visible lambda passed in.
     */
    fun createDeptField(user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        // departmentPathName wins over departmentname when both are set, and positionname follows
        // after an underscore. For example, departmentname "Sales" with positionname "Lead" gives
        // "Sales_Lead", while adding departmentPathName "HQ/Sales" gives "HQ/Sales_Lead". If
        // neither name is set, the value stays empty.
        var deptInfo = ""
        if (user.departmentname != null) deptInfo = user.departmentname + "_" + user.positionname
        if (user.departmentPathName != null) deptInfo = user.departmentPathName + "_" + user.positionname

        return object : VCardTxtField(true, R.string.p_contacts_vcard_label_position, deptInfo) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return isVisible(user.appkey)
            }

            override fun showSheet(view: View) {
                val adapter = McActionSheet.ListAdapter(arrayOf(view.context.getString(R.string.p_contacts_view_organization), view.context.getString(R.string.p_contacts_vcard_sheet_copy)))
                adapter.setOnItemClickListener(object : McActionSheet.OnItemClickListener<String> {
                    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, data: String) {
                        // Item positions follow the array order above: 0 opens the organization
                        // screen at user.deptId, and 1 copies the field's value to the clipboard.
                        when (holder.adapterPosition) {
                            0 -> {
                                OrganizationActivity.start(view.context, user.deptId)
                            }
                            1 -> {
                                PhoneUtils.copy(view.context, value)
                                ToastUtils.showShort(view.context, R.string.vcard_copy_success)
                            }
                        }
                    }
                })
                val sheet = McActionSheet.Builder().setAdapter(adapter).build()
                // The cast requires that the view is hosted in a FragmentActivity, because the
                // sheet is shown through its support fragment manager. Any other context throws
                // here.
                sheet.show((view.context as FragmentActivity).supportFragmentManager)

            }
        }
    }

    /**
     * Phone field for user.mobile. The extInfo and the user are handed to VCardPhoneField together
     * with the number.
     */
    fun createPhoneField(extInfo: VCardExtInfo?, user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        return object : VCardPhoneField(true, R.string.p_contacts_vcard_label_phone, user.mobile, extInfo, user) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return visible()
            }
        }
    }

    /**
     * Telephone field for user.telephonenumber, built the same way as the mobile field.
     */
    fun createTelField(extInfo: VCardExtInfo?, user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        return object : VCardPhoneField(true, R.string.p_contacts_vcard_label_tel, user.telephonenumber, extInfo, user) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return visible()
            }
        }
    }

    /**
     * Short-phone field read from the "short_phone" key of user.contactExtras.
     */
    fun createShortPhoneField(extInfo: VCardExtInfo?, user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        var contactExtras: JSONObject? = null
        // If contactExtras cannot be parsed, the error is logged and contactExtras stays null. The
        // field value and toString() then fall back to null and "" respectively.
        try {
            contactExtras = JSONObject(user.contactExtras)
        } catch (e: Exception) {
            MLog.e(e)
        }
        // optString returns "" when the key is absent, so a parsed object without "short_phone"
        // gives an empty value rather than null.
        return object : VCardPhoneField(true, R.string.p_contacts_vcard_label_shortphone, contactExtras?.optString("short_phone"), extInfo, user) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                // When the lambda says hidden, the field is still shown if a non-empty short phone
                // exists.
                return if (visible()) true else {
                    val shortPhone = contactExtras?.optString("short_phone")
                    shortPhone != null && shortPhone.isNotEmpty()
                }
            }

            override fun toString(): String {
                return contactExtras?.optString("short_phone") ?: ""
            }
        }
    }

    /**
     * Mail field for user.mail, with a sheet offering copy and, where available, composing a mail.
     */
    fun createMailField(user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        return object : VCardMailField(true, R.string.p_contacts_vcard_label_mail, user.mail) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return visible()
            }

            override fun showSheet(view: View) {
                // The compose entry is only added when ClassUtil.isMailPresent() is true. Without
                // it the sheet has a single entry, so position 1 cannot be chosen.
                val adapter = if (ClassUtil.isMailPresent()) {
                    McActionSheet.ListAdapter(arrayOf(view.context.getString(R.string.p_contacts_vcard_sheet_copy), view.context.getString(R.string.p_contacts_vcard_sheet_mail)))
                } else {
                    McActionSheet.ListAdapter(arrayOf(view.context.getString(R.string.p_contacts_vcard_sheet_copy)))
                }
                adapter.setOnItemClickListener(object : McActionSheet.OnItemClickListener<String> {
                    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, data: String) {
                        sheet.dismiss()
                        // The sheet is dismissed before acting on the choice. Position 0 copies
                        // the address, and position 1 composes a mail.
                        when (holder.adapterPosition) {
                            0 -> {
                                PhoneUtils.copy(view.context, value)
                                ToastUtils.showShort(view.context, R.string.vcard_copy_success)
                            }
                            1 -> {
                                // Mail is only sent while MucSdk reports a current user. Otherwise
                                // a toast reports the user-info error instead.
                                if (MucSdk.curUserInfo() == null) {
                                    ToastUtils.showShort(view.context, R.string.mc_get_user_info_error)
                                } else {
                                    MailUtil.sendMail(view.context, user.cn, user.mail)
                                }
                            }
                        }
                    }
                })
                val sheet = McActionSheet.Builder().setAdapter(adapter).build()
                sheet.show((view.context as FragmentActivity).supportFragmentManager)

            }
        }
    }

    /**
     * Employment-status field, with text looked up from the R.array.emp_status resource.
     */
    fun createEmpStatusField(context: Context, user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        val empstatus = context.resources.getStringArray(R.array.emp_status)
        // user.empstatus is a decimal index into R.array.emp_status, e.g. "0" selects the first
        // entry; any other value gives an empty status.
        val status = user.empstatus?.toIntOrNull()?.let { empstatus.getOrNull(it) } ?: ""
        return object : VCardTxtField(true, R.string.p_contacts_vcard_label_emp_status, status) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                // The visible lambda is not consulted. The field shows only when the index lookup
                // produced a status, so an unparsable or out-of-range empstatus hides it.
                return !status.isNullOrEmpty()
            }
        }
    }

    /**
     * Signature field with no visibility lambda; it is shown exactly when user.signature is
     * non-empty.
     */
    fun createSignField(user: OrganizationUser, seq: Int): VCardField {
        return object : VCardTxtField(true, R.string.p_contacts_vcard_label_sign, user.signature) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return !user.signature.isNullOrEmpty()
            }
        }
    }

    /**
     * Employee-number field. Like the account field, it passes false as the first constructor
     * argument where the other fields pass true.
     */
    fun createEmployeeNumberField(user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        return object : VCardTxtField(false, R.string.p_contacts_vcard_label_empno, user.employeenumber) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return visible()
            }
        }
    }

    fun createAccountField(user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        return object : VCardTxtField(false, R.string.p_contacts_vcard_label_account, user.uid) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return visible()
            }
        }
    }

    /**
     * Address field taken from the "address" key of user.contactExtras.
     */
    fun createAddressField(user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        return object : VCardTxtField(true, R.string.p_contacts_vcard_label_address,
                try {
                    JSONObject(user.contactExtras).optString("address")
                } catch (e: Exception) {
                    MLog.e(e)
                    ""
                }) {
            override fun getSeq(): Int = seq
            override fun visible(): Boolean {
                return visible()
            }
        }
    }

    /**
     * Short-tel field read from the "short_tel" key of user.contactExtras, using the same
     * parse-and-fallback handling as the short-phone field.
     */
    fun createShortTelField(extInfo: VCardExtInfo?, user: OrganizationUser, seq: Int, visible: () -> (Boolean)): VCardField {
        var contactExtras: JSONObject? = null
        try {
            contactExtras = JSONObject(user.contactExtras)

        } catch (e: Exception) {
            MLog.e(e)
        }
        return object : VCardPhoneField(true, R.string.p_contacts_vcard_label_short_tel, contactExtras?.optString("short_tel"), extInfo, user) {
            override fun getSeq(): Int = seq
            // Shown when allowed, or otherwise whenever a short number is present
            override fun visible(): Boolean {
                return if (visible()) true else {
                    val shortTel = contactExtras?.optString("short_tel")
                    shortTel != null && shortTel.isNotEmpty()
                }
            }

            /**
             * Gives the raw short number, or "" when contactExtras failed to parse.
             */
            override fun toString(): String {
                return contactExtras?.optString("short_tel") ?: ""
            }
        }

    }

    /**
     * Decides visibility for the department field from the user's appkey. The body returns true.
     */
    @McAspect
    fun isVisible(appKey: String): Boolean {
        return true
    }

}
