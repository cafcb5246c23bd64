package app.contacts.vcard

import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import com.branoro.connect.R

/**
 * item for vCard
 */
interface VCardItem {

  /**
   * get the layout resourceId of item
   */
  @get:LayoutRes
  val layoutId: Int

  /**
   * binding data of the vCard item
   *
   * @param itemView which was created from [layoutId]
   * @param position position of the target adapter
   */
  fun bind(itemView: View, position: Int)

  fun getSeq(): Int

  fun isEnabled(): Boolean

  fun isHighlighted(): Boolean

  /**
   * 是否可点击由资源 p_contacts_vcard_text_field_clickable 配置
   */
  fun isClickable(context: Context): Boolean {
    // The default reads one boolean resource, so every item shares the same answer unless
    // overridden.
    return context.resources.getBoolean(R.bool.p_contacts_vcard_text_field_clickable)
  }
}
