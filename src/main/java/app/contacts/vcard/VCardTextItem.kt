/*
 * Binds one labelled text row of a contact card for an organization user, with behaviour chosen by
 * the numeric type. A link row turns its URL into a click-to-view label that opens a web page
 * tagged with the user's employee ID. An extras row looks its text up in the user's JSON extras.
 * Every other type clears any click listener. Subclasses supply the sequence and the enabled
 * state.
 */
package app.contacts.vcard

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import org.json.JSONException
import org.json.JSONObject

/**
 * item for normal text(value) field.
 */
abstract class VCardTextItem(val type: Int,
                             val label: String,
                             val value: String?,
                             val extrasKey: String?,
                             val user: OrganizationUser)
  : VCardItem {


  /**
   * Returns false for every text row unless a subclass overrides it.
   */
  override fun isHighlighted(): Boolean = false

  /**
   * The layout must contain the key and value TextViews that bind looks up, because the non-null
   * assertions there throw otherwise.
   */
  override val layoutId: Int
    @LayoutRes
    get() = R.layout.item_vcard_txt

  override fun bind(itemView: View, position: Int) {
    //configure key
    val keyView = itemView.findViewById<TextView>(R.id.key)!!
    keyView.text = label

    //configure value
    val valueView = itemView.findViewById<TextView>(com.branoro.wrap.R.id.value)!!
    // The raw value is shown first. Rows of other types, and link or extras rows whose checks
    // fail, keep showing it.
    valueView.text = value

    when (type) {
      // 3: 链接字段，点击后打开网页
      3 -> {
        // With a null or empty value, the row keeps the raw value and gets no click listener in
        // this branch.
        if (!TextUtils.isEmpty(this@VCardTextItem.value)) {
          itemView.findViewById<TextView>(com.branoro.wrap.R.id.value)!!.text = itemView.context.getString(R.string.label_click_to_view)
          itemView.findViewById<TextView>(com.branoro.wrap.R.id.value)!!.setTextColor(Color.BLUE)
          // The employee ID is joined with & if the URL already has a query, otherwise with ?. For
          // example, page?x=1 with empId 7 becomes page?x=1&empId=7, and page becomes
          // page?empId=7.
          itemView.setOnClickListener { v ->
            val value2 = if (this@VCardTextItem.value!!.contains("?")) this@VCardTextItem.value + "&empId=" + user.empId
            else this@VCardTextItem.value + "?empId=" + user.empId
            WebHelper.intent(itemView.context).url(value2).from(From.WEB).start()
          }
        }
      }
      // 2: 值取自用户 extras 中的字段
      2 -> try {
        // When the key is missing or maps to an empty string, the empty check below leaves the raw
        // value in place.
        if (!TextUtils.isEmpty(user.extras)) {
          val jsonObject = JSONObject(user.extras)
          val extra = jsonObject.optString(extrasKey)
          if (!TextUtils.isEmpty(extra)) {
            itemView.findViewById<TextView>(com.branoro.wrap.R.id.value)!!.text = extra
          }
        }
      } catch (e: JSONException) {
        // Malformed extras JSON is only printed, and the row keeps the raw value.
        e.printStackTrace()
      }

      else -> itemView.setOnClickListener(null)
    }
  }
}
