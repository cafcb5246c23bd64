/*
 * Room access to the StickerPackage and PACKAGE_CONFIG tables. Inserts replace any row with a
 * conflicting key, and the list reads skip packages flagged deprecated. The LiveData queries emit
 * again when the table changes, while queryForAll and the by-id lookups return a one-time
 * snapshot.
 */
package app.sticker.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.drarezo.sticker.model.PackageConfig
import com.drarezo.sticker.model.StickerPackage

/**
 * 表情包 DAO
 */
@Dao
interface PackageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPackage(pkg: StickerPackage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPackages(packageList: List<StickerPackage>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPackageConfig(config: PackageConfig)

    /**
     * Moves the package to the top of the seq DESC order used by getUserAddedPackagesLive, whether
     * add is true or false. For example, if the current max seq is 7, the row gets 8. Returns the
     * number of rows changed, which is 0 for an unknown id.
     */
    @Query("UPDATE StickerPackage SET userAdd = :add , seq = (SELECT max(seq) + 1 FROM StickerPackage) WHERE id = :id")
    fun setUserAdded(id: String, add: Boolean): Int

    @Query("SELECT * FROM StickerPackage WHERE userAdd = 1 AND deprecated = 0 ORDER BY seq DESC")
    fun getUserAddedPackagesLive(): LiveData<List<StickerPackage>>

    @Query("SELECT * FROM StickerPackage WHERE deprecated = 0")
    fun getActivePackagesLive(): LiveData<List<StickerPackage>>

    /**
     * Flags every package, so none show in the active or user-added lists until deprecated is
     * cleared again.
     */
    @Query("UPDATE StickerPackage SET deprecated = 1")
    fun markAllDeprecated(): Int

    @Update
    fun updatePackages(packages: List<StickerPackage>): Int

    /**
     * Returns null when no package has the id.
     */
    @Query("SELECT * FROM StickerPackage WHERE id = :id ")
    fun getPackageById(id: String): StickerPackage?

    @Query("SELECT * FROM PACKAGE_CONFIG WHERE id = :id ")
    fun getPackageConfig(id: String): PackageConfig?

    @Query("SELECT * FROM StickerPackage WHERE deprecated = 0")
    fun queryForAll(): List<StickerPackage>

}
