/*
 * Takes the image URL from image_url in serviceMikaInfo's answerData instead of content; a null
 * along that chain gives a null URL.
 */
package h.i0.u0.chat

import com.branoro.serviceno.info.ServicePushInfo

class MikaImageHolder : ImageChatHolder() {

    override fun getImageUrl(message: ServicePushInfo): String? {
        return message.serviceMikaInfo?.answerData?.optString("image_url")
    }
}
