/*
 * Base row for extra contact-card fields, shown with the item_vcard_txt layout. It is not a base
 * field, and render first shows name and value. The category then changes the row. Category 2
 * shows the entry stored under code in the user's extras JSON. Category 3 shows a click-to-view
 * label and opens value as a web page. For other categories the click listener is removed.
 */
package com.drarezo.contacts.model

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import org.json.JSONException
import org.json.JSONObject

abstract class VCardExtField(
    val category: Int,
    val name: String,
    val value: String?,
    val code: String?,
    val user: OrganizationUser
) : VCardField {
    override fun layoutId(): Int {
        return R.layout.item_vcard_txt
    }

    override fun base(): Boolean {
        return false
    }

    override fun clickable(context: Context): Boolean {
        return super.clickable(context)
    }

    override fun render(view: View, position: Int) {
        view.findViewById<TextView>(R.id.key).text = name
        view.findViewById<TextView>(R.id.value).text = value
        // The category picks one of three behaviours, and only categories 2 and 3 change the shown
        // text after the plain value is set.
        when (category) {
            2 -> {
                try {
                    if (!TextUtils.isEmpty(user.extras)) {
                        val fo = JSONObject(user.extras)
                        // If the key is missing, optString returns an empty string, so the plain
                        // value set above stays.
                        val loginId = fo.optString(code)
                        if (!TextUtils.isEmpty(loginId)) {
                            view.findViewById<TextView>(R.id.value).text = loginId
                        }
                    }
                } catch (e: JSONException) {
                    // Bad JSON is only logged, so the row keeps showing the plain value.
                    e.printStackTrace()
                }
            }
            // An empty value gets no label and no new listener in this branch.
            3 -> if (!TextUtils.isEmpty(value)) {
                view.findViewById<TextView>(R.id.value).text = view.context.getString(R.string.label_click_to_view)
                view.findViewById<TextView>(R.id.value).setTextColor(-0xffff01)
                view.setOnClickListener {
                    Tracker.onClick(it)
                    val url: String = if (value!!.contains("?")) {
                        value + "&empId=" + user.empId
                    } else {
                        value + "?empId=" + user.empId
                    }
                    WebHelper.intent(view.context).url(url).from(From.WEB).start()
                }
            }
            else -> {
                // For categories other than 2 and 3, the listener is cleared so the row does not
                // act on taps.
                view.setOnClickListener(null)
            }
        }
    }

}
