/*
 * Renders a labelled text row of a vCard. When the row is clickable and has text, a tap opens a
 * sheet whose only entry copies that text. Subclasses can override action to offer other choices.
 * The sheet needs the view's context to be a FragmentActivity.
 */
package app.contacts.vcard

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R

abstract class VCardTextItem2(val enabled: Boolean, val labelResId: Int, val text: String?) : VCardItem {
    /**
     * @return If this field should be highlighted.
     */
    override fun isHighlighted(): Boolean {
        return enabled
    }

    override val layoutId: Int
        get() = R.layout.item_vcard_txt

    override fun bind(view: View, position: Int) {
        (view.findViewById<View>(R.id.key) as TextView).text = view.context.getString(labelResId)
        (view.findViewById<View>(com.branoro.wrap.R.id.value) as TextView).text = text
        // The listener is attached only when isClickable allows it. Null or empty text then makes
        // taps do nothing.
        if (isClickable(view.context)) {
            view.setOnClickListener(object : View.OnClickListener {
                override
                fun onClick(v: View) {
                    if (text != null && text.isNotEmpty()) {
                        action(v)
                    }
                }
            })
        }
    }

    /**
     * Delegates unchanged to the VCardItem default.
     */
    override fun isClickable(context: Context): Boolean {
        return super.isClickable(context)
    }

    open fun action(view: View) {
        val sheetItems = arrayOf(
                view.context.getString(R.string.p_contacts_vcard_sheet_copy))
        val adapter = McActionSheet.ListAdapter(sheetItems)
        adapter.setOnItemClickListener(object : McActionSheet.OnItemClickListener<String> {
            // Any tap copies, because the sheet holds a single entry.
            override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, item: String?) {
                PhoneUtils.copy(view.context, text)
                ToastUtils.showShort(view.context, R.string.vcard_copy_success)
            }
        })

        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        // The cast throws if the view's context is not a FragmentActivity.
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }
}
