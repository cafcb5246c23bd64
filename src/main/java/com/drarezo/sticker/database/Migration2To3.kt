/*
 * Room migration that creates the `reply_sticker` table and then a unique index on it. Each
 * statement goes through NBSSQLiteInstrumentation or plain execSQL, depending on the runtime type
 * of the database handle. The table must exist before the index statement can refer to it.
 */
package com.drarezo.sticker.database

import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation

/**
 * Description: 新增回复表情表
 */
@NBSInstrumented
class Migration2To3(val migrations: StickerDatabaseMigrations,startVersion: Int, endVersion: Int) :
    Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        //创建 reply_sticker 表
        val createTableSql ="CREATE TABLE IF NOT EXISTS `reply_sticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mid` TEXT NOT NULL, `sticker_id` TEXT NOT NULL, `sender_name` TEXT NOT NULL, `sender_id` TEXT NOT NULL, `sender_appkey` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)"
        if ((database as Any) !is SQLiteDatabase){
            database.execSQL(createTableSql)
        }else{
            NBSSQLiteInstrumentation.execSQL(database as Any as SQLiteDatabase, createTableSql)
        }
        //创建 reply_sticker 表索引
        val createIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_unique` ON `reply_sticker` (`mid`, `sender_id`, `sender_appkey`, `timestamp`)"
        if ((database as Any) !is SQLiteDatabase){
            database.execSQL(createIndexSql)
        }else{
            NBSSQLiteInstrumentation.execSQL(database as Any as SQLiteDatabase, createIndexSql)
        }
    }
}
