/*
 * Room access to the STICKER table, where each row belongs to a package through packageId and is
 * ordered by seq. Live reads list the highest seq first, and getStickersAsc returns a snapshot
 * lowest first.
 */
package app.sticker.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.drarezo.sticker.model.Sticker

/**
 * 表情
 */
@Dao
interface StickerDao {

    @Query("SELECT * FROM STICKER WHERE packageId = :packageId ORDER BY seq DESC")
    fun getStickersDescLive(packageId: String): LiveData<List<Sticker>>

    @Query("SELECT * FROM STICKER WHERE packageId = :packageId ORDER BY seq ASC")
    fun getStickersAsc(packageId: String): List<Sticker>

    /**
     * Runs the delete and the insert in one transaction, so a failure in the insert rolls back the
     * delete as well.
     */
    @Transaction
    fun replaceStickers(packageId: String, stickerList: List<Sticker>) {
        deleteByPackage(packageId)
        insertStickers(stickerList)
    }

    /**
     * Lists the ids of stickers stored under the literal packageId '-1', highest seq first.
     */
    @Query("SELECT id FROM STICKER WHERE packageId = '-1' ORDER BY seq DESC")
    fun getLocalStickerIds(): LiveData<List<String>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickers(sticker: List<Sticker>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSticker(sticker: Sticker)

    @Delete
    fun deleteStickers(stickers: List<Sticker>): Int

    @Query("SELECT max(seq) FROM STICKER WHERE packageId = :packageId")
    fun getMaxSeq(packageId: String): Int

    @Query("DELETE FROM STICKER WHERE packageId = :packageId")
    fun deleteByPackage(packageId: String)

    @Query("SELECT * FROM STICKER WHERE id = :id")
    fun queryForId(id: String): Sticker?

}
