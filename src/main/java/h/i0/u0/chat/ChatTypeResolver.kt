/*
 * Maps a pushed message to the integer view type that ChatViewHolderFactory switches on, using its
 * pushType, send direction and image-text collection.
 */
package h.i0.u0.chat

import android.text.TextUtils
import com.branoro.serviceno.info.ServicePushInfo

/**
 * 解析每一条文本对应的type
 */
object ChatTypeResolver {

    fun getItemViewType(message: ServicePushInfo?): Int {
        if (message == null) return 99
        // Text and image types share a magnitude and the sign marks direction, e.g. a sent text
        // gives -100 and a received one 100.
        return when (message.pushType) {
            "text" -> if (message.isSend) -100 else 100
            "img" -> if (message.isSend) -101 else 101
            "h5_imgtext", "imgtext" -> if (message.msgCollection.isNullOrEmpty()) {
                99
            } else if (message.msgCollection.size == 1) {
                // A single entry without sourceType gives 1; with sourceType, an empty imgurlB on
                // that entry gives 3, otherwise 1.
                if (TextUtils.isEmpty(message.sourceType)) {
                    1
                } else {
                    if (TextUtils.isEmpty(message.msgCollection.elementAt(0).imgurlB)) 3 else 1
                }
            } else {
                10
            }
            "MIKA" -> {
                message.itemType
            }


            else -> 99
        }
    }

}
