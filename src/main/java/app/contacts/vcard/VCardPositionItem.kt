/*
 * Position row whose visibility depends on VCardItemFactory.allowAccess for the user's appkey
 * rather than on the enabled flag, and whose tap offers an action sheet.
 */
package app.contacts.vcard

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.drarezo.contacts.activity.OrganizationActivity
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.model.OrganizationUser

class VCardPositionItem(
        private val seq: Int,
        private val user: OrganizationUser,
        private val ref: String,
        enabled: Boolean,
        labelResId: Int,
        text: String?
) : VCardTextItem2(enabled, labelResId, text) {
    override fun isEnabled(): Boolean {
        return VCardItemFactory.allowAccess(user.appkey)
    }

    override fun getSeq(): Int {
        return seq
    }


    /**
     * The listener dispatches on adapter position, so the array order decides which entry opens
     * OrganizationActivity for user.deptId and which one copies the row text.
     */
    override fun action(view: View) {
        val adapter = McActionSheet.ListAdapter(arrayOf(
                view.context.getString(R.string.p_contacts_view_organization),
                view.context.getString(R.string.p_contacts_vcard_sheet_copy)
        ))
        adapter.setOnItemClickListener { sheet, holder, item ->
            when (holder.adapterPosition) {
                0 -> OrganizationActivity.start(view.context, user.deptId)
                1 -> {
                    PhoneUtils.copy(view.context, text)
                    ToastUtils.showShort(view.context, R.string.vcard_copy_success)
                }
            }
        }
        val sheet = McActionSheet.Builder().setAdapter(adapter).build()
        // The view must live in a FragmentActivity for this cast to succeed.
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }
}
