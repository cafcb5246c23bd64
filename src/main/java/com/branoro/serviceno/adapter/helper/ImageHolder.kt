/*
 * Shows an image message inside a chat bubble and passes taps and long presses on it to the
 * holder's onClick and onLongClick callbacks. bindData lets the base class bind first, then loads
 * the URL from getImgUrl with Glide into the image view, showing a placeholder while loading and a
 * failure drawable on error. Subclasses can change where the URL comes from by overriding
 * getImgUrl.
 */
package com.branoro.serviceno.adapter.helper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.branoro.utils.ScreenUtils
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo
import kotlinx.android.synthetic.main.sn_chat_image_content.view.*

open class ImageHolder : ContentHolder() {

    override fun bindData(push: ServicePushInfo?, serviceInfo: ServiceInfo?, isHistory: Boolean) {
        super.bindData(push, serviceInfo, isHistory)
        // The content layout bound into this holder may have no image view, so binding stops after
        // the base class's work instead of failing.
        if (itemView.image == null) {
            return
        }
        val width = ScreenUtils.getScreenWidth(itemView.context)
        // The image is decoded at screen width by 1.2 times that width, e.g. a 1080 px wide screen
        // gives 1080 by 1296.
        val height = (width * 1.2).toInt()
        // push must be non-null here because getImgUrl takes a non-null message.
        Glide.with(itemView.context)
                .load(getImgUrl(push!!))
                .apply(RequestOptions().placeholder(R.drawable.chat_image_downloading9)
                        .error(R.drawable.chat_image_download_failed9).override(width, height))
                .into(itemView.image)

        itemView.image.setOnClickListener { view ->
            onClick?.invoke(view, push, null)
        }

        itemView.image.setOnLongClickListener{
            onLongClick?.invoke(it, push, null)
            // Returning true marks the long press as handled, so the tap listener does not also
            // fire when the finger lifts.
            return@setOnLongClickListener true
        }

    }
    // By default the message content is itself the image URL.
    open fun getImgUrl(message: ServicePushInfo): String? = message.content
}
