/*
 * Turns an upload event into an image IMMessage whose body is the JSON of an IMElementFile
 * describing the local file that was uploaded.
 */
package com.drarezo.favorites

import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.model.IMElementFile
import com.drarezo.imfile.api.IMFileEvent
import com.branoro.bean.MessageBuilder
import com.branoro.utils.BitmapUtil
import io.reactivex.functions.Function
import java.io.File

object ImageMessageBuilder : Function<IMFileEvent, IMMessage> {
    private fun buildImageMessage(event: IMFileEvent): IMMessage {
        val file = IMElementFile()
        // Name and size come from the local file at the request's path; if that file is gone,
        // length() gives 0.
        val imageFile = File(event.request.filePath)
        file.fName = imageFile.name
        file.fSize = imageFile.length()
        file.online = 0
        file.fileKey = event.request.id
        // Width and height are read from the local image as index 0 and 1 of the returned array.
        val ints = BitmapUtil.getImageWidthHeight(imageFile.path)
        file.width = (ints[0])
        file.height = (ints[1])
        return MessageBuilder.builder()
                .subType(MessageType.SubType.MESSAGE_CHAT_IMAGE)
                .body(file.toJson())
                .build()
    }

    override fun apply(value: IMFileEvent): IMMessage {
        return buildImageMessage(value)
    }
}
