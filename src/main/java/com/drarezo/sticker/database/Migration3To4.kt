/*
 * Empty migration step: Room records the new version after migrate returns and leaves tables and
 * data untouched.
 */
package com.drarezo.sticker.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

//3-4 迁移无表结构变更
class Migration3To4(val migrations: StickerDatabaseMigrations,startVersion: Int, endVersion: Int) :
    Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}
