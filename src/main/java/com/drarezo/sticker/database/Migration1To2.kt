/*
 * Room migration that adds a nullable TEXT column `summarys` to `StickerPackage`, so existing rows
 * get NULL there.
 */
package com.drarezo.sticker.database

import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation

@NBSInstrumented
class Migration1To2(val migrations: StickerDatabaseMigrations,startVersion: Int, endVersion: Int) :
    Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val sql ="ALTER TABLE `StickerPackage` ADD COLUMN `summarys` TEXT"
        // A framework SQLiteDatabase is passed to NBSSQLiteInstrumentation, and any other
        // SupportSQLiteDatabase runs execSQL directly.
        if ((database as Any) !is SQLiteDatabase){
            database.execSQL(sql)
        }else{
            NBSSQLiteInstrumentation.execSQL(database as Any as SQLiteDatabase, sql)
        }
    }
}
