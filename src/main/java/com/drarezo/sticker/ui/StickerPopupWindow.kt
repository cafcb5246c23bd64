/*
 * Shows a small popup preview over a tapped sticker image, using an emoji layout with icon and
 * name, or a custom-sticker layout with an enlarged image and a pointer arrow. One PopupWindow is
 * built lazily and reused. Each show call swaps in new content, measures it unconstrained, sizes
 * the window to that measurement and places it at window coordinates derived from the anchor view.
 * show returns the same instance so a caller can keep it and dismiss it later.
 */
package com.drarezo.sticker.ui

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.emojicon.EmojiconHandler
import com.drarezo.sticker.emojicon.Emoticon
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerImageRender
import com.drarezo.util.StringUtils
import kotlin.math.max

class StickerPopupWindow {

    /**
     * Built on first use and shared by every show call; focusable together with outside-touchable
     * lets a tap elsewhere close it, and the input settings keep the keyboard out of the way.
     */
    private val popupWindow: PopupWindow by lazy {
        PopupWindow().apply {
            setBackgroundDrawable(ColorDrawable())
            isFocusable = true
            isOutsideTouchable = true
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        }
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    @SuppressLint("InflateParams")
    fun show(author: ImageView, sticker: StickerImageRender): StickerPopupWindow {
        // Starts as the anchor's top-left in window coordinates and is rewritten in place into the
        // popup's top-left.
        val location = IntArray(2)
        author.getLocationInWindow(location)

        // An unspecified spec lets the content report its natural size, which drives both the
        // placement maths and the window size.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val contentView: View

        if (sticker is Emoticon) {
            contentView = LayoutInflater.from(author.context).inflate(com.drarezo.sticker.R.layout.sticker_layout_emoji_popup, null)
            contentView.findViewById<ImageView>(com.drarezo.sticker.R.id.icon).setImageResource(sticker.res())

            // QQFace entries take their label from a string resource looked up by resName; other
            // emoticons show their value.
            contentView.findViewById<TextView>(com.drarezo.sticker.R.id.name).text = if (sticker is EmojiconHandler.QQFace) StringUtils.getStringByName(author.context, sticker.resName) else sticker.value()

            contentView.measure(spec, spec)

            // Centres the popup horizontally on the anchor and lines its bottom up with the
            // anchor's bottom: anchor x 100, width 60, popup width 80 gives x = 100 + 30 - 40 =
            // 90.
            location[0] = location[0] + author.width / 2 - contentView.measuredWidth / 2
            location[1] = location[1] + author.height - contentView.measuredHeight
        } else {
            contentView = LayoutInflater.from(author.context).inflate(com.drarezo.sticker.R.layout.sticker_layout_custom_popup, null)
            (sticker as Sticker).showBigPic = true
            StickerCore.renderWithThumbnail(contentView.findViewById<ImageView>(com.drarezo.sticker.R.id.icon), author.drawable, sticker)

            contentView.measure(spec, spec)

            var locationX = location[0] + author.width / 2 - contentView.measuredWidth / 2
            // Overflow is tested from the anchor's left edge. With root width 1080, anchor x 1000
            // and popup width 300, 1300 > 1080, so x is pinned to 780. Otherwise the centred x is
            // only clamped at 0.
            if (location[0] + contentView.measuredWidth > author.rootView.width) {
                //往右靠会超出屏幕，左移
                locationX = author.rootView.width - contentView.measuredWidth
            } else {
                locationX = max(locationX, 0)
            }
            // The popup's bottom sits at the anchor's top padding line, so it appears just above
            // the image content.
            location[1] = location[1] + author.paddingTop - contentView.measuredHeight

            // Shifts the arrow so its centre stays under the anchor's centre even when the popup
            // was pinned: in the example, 1000 + 30 - 780 = 250, minus half the arrow width.
            contentView.findViewById<ImageView>(com.drarezo.sticker.R.id.arrow).translationX = (location[0] + author.width / 2f - locationX) - contentView.findViewById<ImageView>(com.drarezo.sticker.R.id.arrow).measuredWidth / 2
            location[0] = locationX
        }

        popupWindow.apply {
            this.contentView = contentView
            width = contentView.measuredWidth
            height = contentView.measuredHeight
        }.showAtLocation(author, Gravity.NO_GRAVITY, location[0], location[1])
        return this
    }
}
