/*
 * Loads a message's image into R.id.image with Glide and forwards taps and long presses on it to
 * the ChatItemHolder listeners. getImageUrl is the hook subclasses override to read the URL from
 * elsewhere.
 */
package h.i0.u0.chat

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.branoro.utils.ScreenUtils
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo
import com.bumptech.glide.request.RequestOptions

/**
 * 图片
 */
open class ImageChatHolder : ChatItemHolder() {

    override fun bind(message: ServicePushInfo?, serviceInfo: ServiceInfo?, mikaBlank: Boolean) {
        super.bind(message, serviceInfo, mikaBlank)

        // Layouts without R.id.image are left untouched.
        if (itemView.findViewById<ImageView>(R.id.image) == null) {
            return
        } else {
            val screenWidth = ScreenUtils.getScreenWidth(
                itemView.getContext()
            )

            // The load is capped at screen width by 1.2 times that height, e.g. 1080 gives 1080 by
            // 1296, with placeholder and error drawables while loading or on failure.
            Glide.with(itemView.getContext())
                .load(getImageUrl(message!!))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.chat_image_downloading9)
                        .error(R.drawable.chat_image_download_failed9)
                        .override(screenWidth, (1.2 * screenWidth).toInt())
                )
                .into(itemView.findViewById<ImageView>(R.id.image))

            itemView.findViewById<ImageView>(R.id.image)
                .setOnClickListener { view ->
                    clickListener?.invoke(view, message, null)
                }
            // Returning true consumes the long press, so no click follows it.
            itemView.findViewById<ImageView>(R.id.image)
                .setOnLongClickListener { view ->
                    longClickListener?.invoke(view, message, null)
                    true
                }
        }

    }


    open fun getImageUrl(message: ServicePushInfo): String? {
        return message.content
    }
}
