/*
 * Renders a labelled phone row of a vCard and opens the action sheets behind it. bind fills in the
 * label and number, and adds the area's province and city when the number starts with the area
 * code. It also wires the save button and, if the row is clickable, the whole row. A row tap opens
 * a four-entry phone sheet. Its save entry and the save button both lead to showContactActions,
 * whose sheet is handled by ContactActionListener.
 */
package app.contacts.vcard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.drarezo.base.annotation.McAspect
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo


abstract class VCardItem2(
        val enabled: Boolean,
        val labelResId: Int,
        val phone: String?,
        val vCardExtInfo: VCardExtInfo?,
        val user: OrganizationUser
) : VCardItem {

    override fun isHighlighted(): Boolean {
        return enabled
    }

    @SuppressLint("SetTextI18n")
    override fun bind(view: View, position: Int) {
        view.findViewById<TextView>(R.id.key)!!.text = view.context.getString(labelResId)
        view.findViewById<TextView>(com.branoro.wrap.R.id.value)!!.text = phone
        // The area code as text, or null when there is no ext info or area. For example, number 21
        // gives "21", so "2155501234" matches and the row shows the number followed by the
        // province and city.
        val prefix = vCardExtInfo?.phoneArea?.let { it.number.toString() }
        if (prefix != null && phone != null && phone.startsWith(prefix)) {
            // Only the province is null-checked before the suffixed text replaces the plain
            // number.
            vCardExtInfo?.phoneArea?.province?.let {
                view.findViewById<TextView>(com.branoro.wrap.R.id.value)!!.text = phone + "  " + vCardExtInfo?.phoneArea?.province + " -  " + vCardExtInfo?.phoneArea?.city
            }

        }
        // The save button is wired whether or not the row is clickable.
        view.findViewById<View>(R.id.btn_save)!!.setOnClickListener {
            showContactActions(it, user, phone)

        }
        if (isClickable(view.context)) {
            view.setOnClickListener {
                // A null or empty number makes the row tap do nothing.
                if (phone != null && phone.isNotEmpty()) {
                    showPhoneActions(it, user, phone)
                }
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.item_vcard_phone


    override fun isClickable(context: Context): Boolean {
        return super.isClickable(context)
    }

    @McAspect
    private fun showPhoneActions(view: View, user: OrganizationUser, phone: String?) {
        // The order is fixed: positions 0 to 3 in the handler below mean call, SMS, save and copy.
        val sheetItems = arrayOf(
                view.context.getString(R.string.p_contacts_vcard_sheet_call) + this.phone,
                view.context.getString(R.string.p_contacts_vcard_sheet_send_sms),
                view.context.getString(R.string.p_contacts_vcard_sheet_save_phone),
                view.context.getString(R.string.p_contacts_vcard_sheet_copy))
        val adapter = McActionSheet.ListAdapter(sheetItems)
        adapter.setOnItemClickListener(object : McActionSheet.OnItemClickListener<String> {
            override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, item: String?) {
                sheet.dismiss()
                when (holder.adapterPosition) {
                    0 -> {
                        val uri = Uri.parse("tel:$phone")
                        val intent = Intent(Intent.ACTION_DIAL, uri)
                        // Starts the dialer in a new task, which allows starting from a context
                        // that is not an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        view.context.startActivity(intent)
                    }
                    1 -> {
                        // startActivity throws if no app handles the smsto URI, and a toast then
                        // says SMS is unsupported. The message goes to user.mobile with an empty
                        // body.
                        try {
                            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.mobile))
                            intent.putExtra("sms_body", "")
                            view.context.startActivity(intent)
                        } catch (ignored: Exception) {
                            ToastUtils.showShort(view.context, R.string.no_support_sms)
                        }

                    }
                    // Goes straight on to the create-or-update contact sheet.
                    2 -> showContactActions(view, user, phone)
                    3 -> {
                        PhoneUtils.copy(view.context, phone)
                        ToastUtils.showShort(view.context, R.string.vcard_copy_success)
                    }

                }
            }
        })
        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        // The cast throws if the view's context is not a FragmentActivity.
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }


    @McAspect
    fun showContactActions(view: View, user: OrganizationUser, phone: String?) {
        // ContactActionListener reads these positions: 0 creates a contact, 1 updates an existing
        // one.
        val sheetItems = arrayOf(
                view.context.getString(R.string.p_contacts_vcard_sheet_create_contact),
                view.context.getString(R.string.p_contacts_vcard_sheet_update_contact))
        val adapter = McActionSheet.ListAdapter(sheetItems)
        adapter.setOnItemClickListener(ContactActionListener(view, user, phone))

        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }

    override fun toString(): String {
        // Returns an empty string for a null phone, so the item never prints as "null".
        return if (phone == null) "" else phone
    }
}
