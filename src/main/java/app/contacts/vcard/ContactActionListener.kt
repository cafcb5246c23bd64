/*
 * Handles a tap in the two-row contact sheet. It closes the sheet first. Row 0 creates a new
 * contact and row 1 saves into an existing one, both for the given user and phone.
 */
package app.contacts.vcard

import android.view.View
import com.drarezo.base.BaseActivity
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.bean.ContactBean
import com.branoro.model.OrganizationUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ContactActionListener(val view: View, val user: OrganizationUser, val phone: String?) : McActionSheet.OnItemClickListener<String> {

    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, item: String) {
        sheet.dismiss()
        when (holder.adapterPosition) {
            0 -> {
                val activity = view.context as BaseActivity<*>
                // Builds the contact on an IO thread and starts each resulting Intent on the main
                // thread, bound to the activity's lifecycle.
                ContactBean.addContacts(view.context, user, phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(activity.bindToLifecycle()).subscribe(IntentStarter(activity))
            }
            1 -> ContactBean.saveExist(user, view.context, phone)
        }
    }

}
