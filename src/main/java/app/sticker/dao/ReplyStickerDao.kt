/*
 * Room access to reply_sticker rows. The read streams one mid's entries with the newest timestamp
 * first. Inserts use IGNORE, so when a key already exists the stored row stays and the new one is
 * dropped.
 */
package app.sticker.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drarezo.sticker.model.ReplySticker

/**
 * 互动表情 DAO
 */
@Dao
interface ReplyStickerDao {

    @Query("SELECT * FROM reply_sticker WHERE mid = :mid ORDER BY timestamp DESC")
    fun getReplyStickerList(mid: String): LiveData<List<ReplySticker>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertReplySticker(sticker: ReplySticker)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertReplyStickers(stickerList: List<ReplySticker>)

}
