/*
 * Renders a plain text entry of a contact card into an item_vcard_txt row, showing the keyRes
 * label and the value. When clickable allows it and the value is non-empty, tapping the row opens
 * a one-entry sheet. Choosing that entry copies the value to the clipboard and shows a
 * confirmation toast. Subclasses may override showSheet to offer other actions.
 */
package com.drarezo.contacts.model

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView

import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R

abstract class VCardTxtField(
        val base: Boolean,
        val keyRes: Int,
        val value: String?
): VCardField {

    override fun render(view: View, position: Int) {
        val key = view.findViewById<TextView>(R.id.key)
        key.text = view.context.getString(keyRes)
        val value = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
        value.text = this.value
        if (clickable(view.context)) {
            view.setOnClickListener {
                // A null or empty value is skipped, so no sheet is offered when there is nothing
                // to copy.
                if ((this.value ?: "").isNotEmpty()) {
                    showSheet(view)
                }
            }
        }
    }

    open fun showSheet(it: View) {
        val oa = McActionSheet.ListAdapter(arrayOf(
                it.context.getString(R.string.p_contacts_vcard_sheet_copy)
        ))
        oa.onItemClickListener = object : McActionSheet.OnItemClickListener<String>{
            // The sheet holds only one entry, so every selection copies the value.
            override fun onItemClick(sheet: McActionSheet?, holder: McActionSheet.ItemHolder?, s: String?) {
                PhoneUtils.copy(it.context, value)
                ToastUtils.showShort(it.context, R.string.vcard_copy_success)
            }
        }
        val dlg = McActionSheet.Builder().setAdapter(oa).build()
        // The cast requires the view's context to be a FragmentActivity.
        dlg.show((it.context as FragmentActivity).supportFragmentManager)
    }

    override fun base(): Boolean {
        return base
    }

    override fun layoutId(): Int {
        return R.layout.item_vcard_txt
    }
}
