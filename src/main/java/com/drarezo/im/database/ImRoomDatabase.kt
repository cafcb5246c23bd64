/*
 * Declares the Room database for the Session table, opened through WCDB's open-helper factory with
 * a passphrase and cipher settings. getDatabase builds one shared instance on first use under a
 * lock, and later calls reuse it. The passphrase comes from ImSecurity.getUserDbPwd() and the file
 * name from ImSecurity.getUserKey().
 */
package com.drarezo.im.database

import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.Session
import com.drarezo.im.core.ImSecurity
import com.tencent.wcdb.database.SQLiteCipherSpec
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory

@Database(entities = [Session::class], version = 29)
class ImRoomDatabase : RoomDatabase() {

    override fun clearAllTables() {
        TODO("not implemented")
    }

    public override fun createInvalidationTracker(): InvalidationTracker {
        TODO("not implemented")
    }

    public override fun createOpenHelper(config: DatabaseConfiguration?): SupportSQLiteOpenHelper {
        TODO("not implemented")
    }

    companion object {
        private var INSTANCE: ImRoomDatabase? = null
        private val lock = Any()
        /**
         * Every call builds a new database object, separate from the cached INSTANCE.
         */
        fun buildDatabase(): ImRoomDatabase {
            // Page size and KDF iteration count are passed to WCDB along with the passphrase.
            var cipherSpec = SQLiteCipherSpec().setPageSize(4096)
                .setKDFIteration(64000)
            val factory = WCDBOpenHelperFactory()
                .passphrase(ImSecurity.getUserDbPwd().toByteArray(Charsets.UTF_8))
                .cipherSpec(cipherSpec)
                .writeAheadLoggingEnabled(true)
                .asyncCheckpointEnabled(true)

            // Using the user key as the file name gives each user a separate database file.
            return Room.databaseBuilder(
                MIMClient.getContext(),
                ImRoomDatabase::class.java,
                ImSecurity.getUserKey()
            ).openHelperFactory(factory)
                .build()
        }

        fun getDatabase(): ImRoomDatabase {
            // The first check skips the lock once built. The second check, inside the lock, stops
            // two threads that both saw null from building twice.
            return INSTANCE ?: synchronized(lock) {
                if (null == INSTANCE) {
                    INSTANCE = buildDatabase()
                }
                INSTANCE!!
            }
        }
    }
}
