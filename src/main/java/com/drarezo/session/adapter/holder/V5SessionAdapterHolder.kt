/*
 * View holder for a session list row that looks up all its child views once, at creation, and
 * exposes them through getters so that outside binding code can fill them. The row sits in a swipe
 * layout with delete, sticky-top and select views and a checkbox. An unread-count badge is
 * attached to the icon area. setBadge can replace the badge, and hideBadge, setDragStateListener
 * and updateBadgeNumber all act on whichever badge is current.
 */
package com.drarezo.session.adapter.holder

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.drarezo.widget.McCheckBox
import com.drarezo.widget.SwipeOptionLayout
import com.drarezo.widget.badge.Badge
import com.drarezo.widget.badge.QBadgeView
import com.branoro.connect.R

class V5SessionAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views with initializers here are found before the init block runs. Each cast throws at
     * creation if the id is missing or the view is of another type.
     */
    private val iconView: ImageView = itemView.findViewById<View>(R.id.message_item_icon) as ImageView
    private val titleView: TextView = itemView.findViewById<View>(R.id.message_item_title) as TextView
    private val subtitleView: TextView = itemView.findViewById<View>(R.id.message_item_subtitle) as TextView
    private val dateView: TextView = itemView.findViewById<View>(R.id.message_item_date) as TextView
    private val muteView: AppCompatImageView = itemView.findViewById<View>(R.id.message_item_mute) as AppCompatImageView
    private val itemLayout: View
    private val titleIconView: AppCompatImageView
    private val linkAppImageView: ImageView
    private val iconLayout: RelativeLayout
    private val deleteView: TextView
    private val stickyTopView: TextView
    private val bottomLayout: SwipeOptionLayout
    private val swipeLayout: SwipeLayout
    private val surfaceLayout: View
    private val selectView: View
    private val checkboxWrapper: View
    private val checkBox: McCheckBox
    /**
     * A var so callers can swap in another badge; it starts as the QBadgeView built in init.
     */
    private var badge: Badge
    /**
     * Clears only the text and icon so a recycled row shows nothing stale before rebinding. The
     * badge, mute icon and other views keep their last state.
     */
    fun resetContent() {
        titleView.text = null
        subtitleView.text = null
        dateView.text = null
        iconView.setImageDrawable(null)
    }

    fun getDeleteView(): TextView {
        return deleteView
    }

    fun getSelectView(): View {
        return selectView
    }

    fun getStickyTopView(): TextView {
        return stickyTopView
    }

    fun getBadge(): Badge {
        return badge
    }

    fun getBottomLayout(): SwipeOptionLayout {
        return bottomLayout
    }

    fun getCheckBox(): McCheckBox {
        return checkBox
    }

    fun getCheckboxWrapper(): View {
        return checkboxWrapper
    }

    fun getDateView(): TextView {
        return dateView
    }

    fun getIconView(): ImageView {
        return iconView
    }

    fun getItemLayout(): View {
        return itemLayout
    }

    fun getLinkAppImageView(): ImageView {
        return linkAppImageView
    }

    fun getMuteView(): AppCompatImageView {
        return muteView
    }

    fun getSubtitleView(): TextView {
        return subtitleView
    }

    fun getTitleView(): TextView {
        return titleView
    }

    fun getTitleIconView(): AppCompatImageView {
        return titleIconView
    }

    fun getIconLayout(): RelativeLayout {
        return iconLayout
    }

    fun getSurfaceLayout(): View {
        return surfaceLayout
    }

    fun getSwipeLayout(): SwipeLayout {
        return swipeLayout
    }

    fun hideBadge() {
        badge.hide(false)
    }

    fun setBadge(badge: Badge) {
        // Only replaces the reference. The new badge is not bound to the icon area here, and the
        // old badge's drag listener is not carried over.
        this.badge = badge
    }

    fun setDragStateListener(dragStateListener: Badge.OnDragStateChangedListener) {
        // Applies only to the current badge, so it must be set again after setBadge.
        badge.setOnDragStateChangedListener(dragStateListener)
    }

    fun updateBadgeNumber(unReadCount: Int) {
        badge.setBadgeNumber(unReadCount)
        // A negative count is shown with an extra offset
        val offset = if (unReadCount < 0) 4 else 0
        // Only positive counts can be dragged. For example, -1 gets offset 4 and no drag, 5 gets
        // offset 0 and drag, and 0 gets offset 0 and no drag.
        badge.setDraggable(unReadCount > 0)
        badge.setGravityOffset(offset.toFloat(), offset.toFloat(), true)
    }

    /**
     * Runs after the property initializers above, in declaration order, so iconLayout is already
     * found when the badge binds to it.
     */
    init {
        itemLayout = itemView.findViewById<View>(R.id.item_layout)!!
        titleIconView = itemView.findViewById<View>(R.id.item_title_icon) as AppCompatImageView
        linkAppImageView = itemView.findViewById<View>(R.id.message_link_app_img) as ImageView
        iconLayout = itemView.findViewById<View>(R.id.message_item_icon_rl) as RelativeLayout
        deleteView = itemView.findViewById<TextView>(R.id.action_delete)!!
        stickyTopView = itemView.findViewById<View>(R.id.sticky_top) as TextView
        bottomLayout = itemView.findViewById<SwipeOptionLayout>(R.id.bottom_layout)!!
        swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipe)!!
        surfaceLayout = itemView.findViewById<View>(R.id.surface_layout)!!
        selectView = itemView.findViewById<View>(R.id.action_select)!!
        checkboxWrapper = itemView.findViewById<View>(R.id.checkbox_wrapper)!!
        checkBox = itemView.findViewById<McCheckBox>(R.id.checkbox)!!
        // The badge is anchored to the top-end corner of the icon area with 10-size text, no
        // shadow and zero offset. That is the same offset updateBadgeNumber restores for
        // non-negative counts.
        badge = QBadgeView(itemView.context).bindTarget(iconLayout)
            .setBadgeGravity(Gravity.TOP or Gravity.END)
            .setBadgeTextSize(10f, true)
            .setShowShadow(false)
            .setGravityOffset(0f, 0f, true)
    }
}
