/*
 * Renders one phone entry of a contact card into an item_vcard_phone row and wires its actions.
 * render fills in the label and the number, adds the area's province and city when the number
 * carries the area code, and connects the save button to showSaveSheet. When clickable allows it,
 * render also makes the row open showCallSheet. The call sheet dials, texts, copies, or hands off
 * to the same save sheet. The save sheet either creates a new device contact off the main thread
 * or adds the number to an existing contact. Both sheets need the view's context to be a
 * FragmentActivity, and creating a contact also needs a BaseActivity.
 */
package com.drarezo.contacts.model

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView

import com.drarezo.base.BaseActivity
import com.drarezo.base.annotation.McAspect
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.bean.ContactBean
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * base is returned from base(), keyRes names the label string, and user supplies the mobile used
 * for SMS and the record handed to both save actions.
 */
abstract class VCardPhoneField(
        val base: Boolean,
        val keyRes: Int,
        val phone: String?,
        val extInfo: VCardExtInfo?,
        val user: OrganizationUser
): VCardField {


    @SuppressLint("SetTextI18n")
    override fun render(view: View, position: Int) {
        val key = view.findViewById<TextView>(R.id.key)
        key.text = view.context.getString(keyRes)
        val value = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
        value.text = phone
        // Append province and city when the number starts with the area code
        val phonePrefix = extInfo?.phoneArea?.number?.toString()
        if (phonePrefix != null && phone?.startsWith(phonePrefix) == true) {
            val province = extInfo?.phoneArea?.province
            if (province != null) {
                val v = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
                v.text = "$phone  ${extInfo!!.phoneArea?.province} -  ${extInfo!!.phoneArea?.city}"
            }
        }

        // The save button is wired on every render, whatever clickable returns, so saving stays
        // available even when the row itself ignores taps.
        view.findViewById<View>(R.id.btn_save).setOnClickListener { showSaveSheet(it, user, phone) }
        if (clickable(view.context)) {
            view.setOnClickListener {
                // A null or empty number leaves the tap doing nothing, so no sheet with an empty
                // tel: target appears.
                if ((phone ?: "").isNotEmpty()) {
                    showCallSheet(view, user, phone)
                }
            }
        }
    }

    @McAspect
    private fun showCallSheet(v: View, user: OrganizationUser, phone: String?) {
        val oa = McActionSheet.ListAdapter(arrayOf(
                v.context.getString(R.string.p_contacts_vcard_sheet_call) + this.phone,
                v.context.getString(R.string.p_contacts_vcard_sheet_send_sms),
                v.context.getString(R.string.p_contacts_vcard_sheet_save_phone),
                v.context.getString(R.string.p_contacts_vcard_sheet_copy)
        ))
        oa.onItemClickListener = object : McActionSheet.OnItemClickListener<String>{
            override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, item: String?) {
                sheet.dismiss()
                // Positions follow the order of the four labels built above.
                when(holder.adapterPosition) {
                    0 -> {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                        // This flag is what Android requires when startActivity runs from a
                        // context that is not an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        v.context.startActivity(intent)
                    }
                    1 -> {
                        try {
                            // The SMS goes to user.mobile. When no app handles smsto,
                            // startActivity throws, and the catch turns that into a toast instead
                            // of a crash.
                            val intent2 = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.mobile))
                            intent2.putExtra("sms_body", "")
                            v.context.startActivity(intent2)
                        } catch (e: Exception) {
                            ToastUtils.showShort(v.context, R.string.no_support_sms)
                        }
                    }
                    2 -> {
                        showSaveSheet(v, user, phone)
                    }
                    3 -> {
                        PhoneUtils.copy(v.context, phone)
                        ToastUtils.showShort(v.context, R.string.vcard_copy_success)
                    }
                }
            }
        }
        val dlg = McActionSheet.Builder().setAdapter(oa).build()
        // The cast throws ClassCastException unless the view lives in a FragmentActivity.
        dlg.show((v.context as FragmentActivity).supportFragmentManager)
    }

    @McAspect
    fun showSaveSheet(it: View, user: OrganizationUser, phoneNumber: String?){
        val oa = McActionSheet.ListAdapter(arrayOf(
                it.context.getString(R.string.p_contacts_vcard_sheet_create_contact),
                it.context.getString(R.string.p_contacts_vcard_sheet_update_contact)
        ))
        oa.onItemClickListener = object : McActionSheet.OnItemClickListener<String>{
            override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, s: String?) {
                sheet.dismiss()
                when(holder.adapterPosition) {
                    0 -> {
                        val ac = it.context as BaseActivity<*>
                        // The insertion runs on the IO scheduler, and ContactSaveConsumer receives
                        // the result on the main thread. bindToLifecycle stops delivery once the
                        // activity's lifecycle ends. The cast above requires a BaseActivity.
                        ContactBean.addContacts(it.context, user, phoneNumber)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(ac.bindToLifecycle())
                                .subscribe(ContactSaveConsumer(ac))
                    }
                    1 -> {
                        // Updating an existing contact is called directly, with no result handled
                        // here.
                        ContactBean.saveExist(user, it.context, phoneNumber)
                    }
                }
            }
        }
        val dlg = McActionSheet.Builder().setAdapter(oa).build()
        dlg.show((it.context as FragmentActivity).supportFragmentManager)
    }

    override fun base(): Boolean {
        return base
    }

    override fun layoutId(): Int {
        return R.layout.item_vcard_phone
    }

    /**
     * Yields the bare number, or an empty string when phone is null.
     */
    override fun toString(): String {
        return phone ?: ""
    }
}
