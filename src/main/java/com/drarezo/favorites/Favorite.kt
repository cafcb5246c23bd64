/*
 * A favorited chat message or subscription share that can be parceled, parsed from its JSON
 * content and rebuilt as a sendable IMMessage. serial() decodes content and caches it in obj.
 * toMessage() uses serial() for chats, and for subscription images it chains the filter,
 * downloader, uploader, checker and image builder into one stream.
 */
package com.drarezo.favorites

import android.content.Context
import android.os.Parcelable
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.branoro.bean.MessageBuilder
import io.reactivex.Observable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Favorite(val appId: String?,
                    val content: String?,
                    val favoriteMip: String?,
                    val favoriteSubtype: Int,
                    val favoriteTime: Long,
                    val favoriteType: Int,
                    val id: String,
                    val mid: String?,
                    val mip: String?,
                    val sourceName: String,
                    val state: Int,
                    val title: String?,
                    val username: String?) : Parcelable {
    /**
     * Cache set by serial(); it is not parceled, so an unparceled copy parses content again.
     */
    @IgnoredOnParcel
    @JvmField
    var obj: Any? = null

    companion object {
        const val CHAT = 1
        const val SUBSCRIPTION = 2
        /**
         * id is left empty, so every favorite built here equals every other one under equals and
         * hashCode.
         */
        fun fromMessage(message: IMMessage): Favorite {
            return Favorite(
                    appId = null,
                    content = message.toString(),
                    favoriteMip = null,
                    favoriteSubtype = message.subType,
                    favoriteTime = 0,
                    favoriteType = CHAT,
                    id = "",
                    mid = null,
                    mip = message.fId,
                    sourceName = message.fName,
                    state = 0,
                    title = null,
                    username = message.fName
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Favorite) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Parses only while obj is null; an unknown favoriteType leaves it null, so those calls return
     * null every time.
     */
    fun serial(): Any? {
        if (obj == null) {
            when(favoriteType) {
                CHAT -> {
                    // Chat content is parsed with the IMMessage Gson, and the parsed message's own
                    // serial() runs before it is cached.
                    obj = IMMessage.getGson().fromJson(content, IMMessage::class.java)
                    (obj as IMMessage).serial()
                }
                SUBSCRIPTION -> {
                    // Only the chat-share subtype becomes share info; other subscription subtypes
                    // keep the raw content string.
                    if (favoriteSubtype == MessageType.SubType.MESSAGE_CHAT_SHARE.value) {
                        obj = Gson().fromJson(content, IMMessage.ElementShareInfo::class.java)
                    } else {
                        obj = content
                    }
                }
            }
        }
        return obj
    }

    /**
     * Subscribing to the image stream blocks on a download of up to 5 seconds and then an upload;
     * an unknown favoriteType yields null.
     */
    @WorkerThread
    fun toMessage(context: Context): Observable<IMMessage>? {
        return when (favoriteType) {
            CHAT -> Observable.just(serial() as IMMessage)
            SUBSCRIPTION -> {
                if (favoriteSubtype == MessageType.SubType.MESSAGE_CHAT_IMAGE.value) {
                    // Content is handed to Glide as the image source; each upload event that is
                    // not an error becomes an image message, and an error ends the stream.
                    Observable.just<String>(content).filter(ShareContentFilter)
                            .map(ImageDownloader(context))
                            .flatMap(FileUploader)
                            .doOnNext(UploadResultChecker)
                            .map(ImageMessageBuilder)
                } else {
                    Observable.fromCallable {
                        MessageBuilder.builder().subType(MessageType.SubType.MESSAGE_CHAT_SHARE).body(content).build()
                    }
                }
            }
            else -> null
        }
    }
}
