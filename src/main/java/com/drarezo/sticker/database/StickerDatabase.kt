/*
 * Room database over the sticker, package, package-config and reply-sticker entities, stored in a
 * per-user file opened through WCDB with a cipher spec and passphrase. getDatabase builds one
 * shared instance lazily. close clears that instance, so the next getDatabase call builds a fresh
 * one. Building needs StickerCore's userId, which names the file and forms the passphrase.
 */
package com.drarezo.sticker.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.sticker.dao.PackageDao
import app.sticker.dao.ReplyStickerDao
import app.sticker.dao.StickerDao
import app.sticker.dao.StickerLocaleConverter
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.model.PackageConfig
import com.drarezo.sticker.model.ReplySticker
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerPackage
import com.tencent.wcdb.database.SQLiteCipherSpec
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory
import kotlin.jvm.JvmStatic

@Database(
    entities = [
        Sticker::class,
        StickerPackage::class,
        PackageConfig::class,
        ReplySticker::class
    ], version = 3
)
@TypeConverters(StickerLocaleConverter::class)
abstract class StickerDatabase : RoomDatabase() {
    abstract fun getStickerDao(): StickerDao
    abstract fun getPackageDao(): PackageDao
    abstract fun getReplyStickerDao():ReplyStickerDao
    override fun close() {
        super.close()
        // Clearing the cached instance after closing keeps getDatabase from handing out a closed
        // database.
        instance = null
    }
    companion object {
        @Volatile
        private var instance: StickerDatabase? = null
        @JvmStatic
        fun getDatabase(context: Context): StickerDatabase {
            // The volatile read skips the lock once the instance is built. The second check inside
            // synchronized stops two threads from both building one.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context.applicationContext).also {
                    instance = it
                }
            }
        }
        private fun buildDatabase(context: Context): StickerDatabase {
            val userId = StickerCore.getInstance().userId
            // Fails before anything is opened, because the userId is needed for both the file name
            // and the passphrase.
            if (userId.isNullOrEmpty()) throw IllegalStateException("Must set userId")
            val spec = SQLiteCipherSpec()
                .setPageSize(4096)
                .setKDFIteration(64000)
            val factory = WCDBOpenHelperFactory()//WCDB
                .passphrase(("sticker_" + StickerCore.getInstance().userId).toByteArray())
                .cipherSpec(spec)
                .writeAheadLoggingEnabled(true)
                .asyncCheckpointEnabled(true)
            // fallbackToDestructiveMigration drops and recreates every table, losing its data,
            // when no chain of the registered migrations reaches version 3.
            return Room.databaseBuilder(
                context,
                StickerDatabase::class.java, "mc_sticker_" + StickerCore.getInstance().userId
            )
                .openHelperFactory(factory)
                .fallbackToDestructiveMigration()
                .addCallback(object : Callback(){
                    // Runs when Room creates a new per-user file. delete returns false without
                    // throwing if the file is absent.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        //删除 mc_sticker.db 数据库文件
                        context.getDatabasePath("mc_sticker.db").delete()
                    }
                })
                .addMigrations(StickerDatabaseMigrations.MIGRATION_1_2)
                .addMigrations(StickerDatabaseMigrations.MIGRATION_2_3)
                .build()
        }
    }
}
