/*
 * Glide cache key for a sticker image. Two keys are equal when their sticker id and version match,
 * and the disk cache key digests the version followed by the id's bytes.
 */
package h.f0.sticker.ui

import android.content.Context
import app.sticker.dao.StickerDaoAccessor
import com.bumptech.glide.load.Key
import java.nio.ByteBuffer
import java.security.MessageDigest

class StickerImageCacheKey(val context: Context, val stickerId: String, version: Long = -1) : Key {

    var version: Long = -1

    init {
        this.version = version
    }

    override fun equals(other: Any?): Boolean {
        if (other is StickerImageCacheKey) {
            return stickerId == other.stickerId && version == other.version
        }
        return false
    }

    override fun hashCode(): Int {
        var result = stickerId.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // 未指定版本时取数据库中表情的更新时间
        if (version == -1L) {
            val sticker = StickerDaoAccessor.getStickerDao(context).queryForId(stickerId)
            version = sticker?.updateTime ?: 0
        }
        // Writes a 12-byte buffer: the 8-byte big-endian version followed by 4 zero bytes. For
        // example, version 5 gives seven zero bytes, then 05, then four more zeros.
        messageDigest.update(ByteBuffer.allocate(Long.SIZE_BYTES + Int.SIZE_BYTES).putLong(version).array())
        val bytes = stickerId.toByteArray(Key.CHARSET)
        messageDigest.update(bytes)
    }


}
