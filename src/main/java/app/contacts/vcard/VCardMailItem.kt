/*
 * Mail row whose tap opens an action sheet to copy the address or, when ClassUtil.isMailPresent()
 * is true, send a mail. Visibility comes from the visible callback and ordering from seq.
 */
package app.contacts.vcard

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.commonui.util.ClassUtil
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.utils.MailUtil

class VCardMailItem(
        private val seq: Int,
        private val visible: () -> Boolean,
        private val user: OrganizationUser,
        enabled: Boolean,
        labelResId: Int,
        text: String?
) : VCardClickableItem(enabled, labelResId, text) {
    override fun isEnabled(): Boolean {
        return visible()
    }

    override fun getSeq(): Int {
        return seq
    }

    override fun action(view: View) {
        val adapter: McActionSheet.ListAdapter<String>
        // Copy must stay at index 0, because the click handler dispatches on adapter position; the
        // mail entry exists only when isMailPresent() holds.
        adapter = if (ClassUtil.isMailPresent()) {
            McActionSheet.ListAdapter(arrayOf(
                    view.context.getString(R.string.p_contacts_vcard_sheet_copy),
                    view.context.getString(R.string.p_contacts_vcard_sheet_mail)
            ))
        } else {
            McActionSheet.ListAdapter(arrayOf(
                    view.context.getString(R.string.p_contacts_vcard_sheet_copy)
            ))
        }
        // The sheet closes before the chosen action runs; copying uses the row text, which the
        // factory sets to user.mail.
        adapter.setOnItemClickListener { sheet, holder, item ->
            sheet.dismiss()
            when (holder.adapterPosition) {
                0 -> {
                    PhoneUtils.copy(view.context, text)
                    ToastUtils.showShort(view.context, R.string.vcard_copy_success)
                }
                1 -> {
                    // Sending needs MucSdk's current user info; without it an error toast appears
                    // instead.
                    if (MucSdk.curUserInfo() != null) {
                        MailUtil.sendMail(view.context, user.cn, user.mail)
                    } else {
                        ToastUtils.showShort(view.context, R.string.mc_get_user_info_error)
                    }
                }
            }
        }
        val sheet = McActionSheet.Builder().setAdapter(adapter).build()
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException.
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }
}
