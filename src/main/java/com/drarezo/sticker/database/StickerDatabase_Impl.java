/*
 * Implements the Room database that stores stickers, sticker packages, per-package query
 * timestamps and reply-sticker records. createOpenHelper hands Room a RoomOpenHelper whose
 * delegate creates, drops and validates the four tables, and Room calls the delegate's hooks when
 * the file is created, opened or migrated. Each SQL statement goes through the instrumentation
 * wrapper when the handle is a framework SQLiteDatabase, and through SupportSQLiteDatabase.execSQL
 * otherwise. The three DAO getters each build one instance lazily and share it across threads
 * through volatile fields and double-checked locking on this object.
 */
package com.drarezo.sticker.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.sticker.dao.PackageDao;
import app.sticker.dao.ReplyStickerDao;
import app.sticker.dao.ReplyStickerDaoImpl;
import app.sticker.dao.StickerDao;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerPackageDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@NBSInstrumented
public final class StickerDatabase_Impl extends StickerDatabase {
    /**
     * Cached StickerDao. It is volatile so that the unlocked null check in getStickerDao sees a
     * fully built instance that was written under the lock.
     */
    public volatile StickerDao stickerDao;

    /**
     * Cached PackageDao, filled with a StickerPackageDao_Impl the first time getPackageDao runs.
     * The same publication rule applies as for stickerDao.
     */
    public volatile PackageDao stickerPackageDao;

    /**
     * Holds the ReplyStickerDao that getReplyStickerDao builds and returns. It follows the same
     * lazy, volatile publication rule as the two fields above.
     */
    public volatile ReplyStickerDao packageConfigDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // SQLiteDatabase is a final class that does not implement SupportSQLiteDatabase,
                // so the instanceof test only compiles through the Object cast. A framework handle
                // goes through the instrumentation wrapper, and any other handle runs the same SQL
                // directly.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // Composite primary key (id, packageId): the same sticker id may appear in
                    // several packages, but each pair can be stored only once.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `Sticker` (`id` TEXT NOT NULL, `name` TEXT, `bigPicUrl` TEXT, `smallPicUrl` TEXT, `packageId` TEXT NOT NULL, `bigPicWidth` INTEGER NOT NULL, `bigPicHeight` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `names` TEXT, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`, `packageId`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `Sticker` (`id` TEXT NOT NULL, `name` TEXT, `bigPicUrl` TEXT, `smallPicUrl` TEXT, `packageId` TEXT NOT NULL, `bigPicWidth` INTEGER NOT NULL, `bigPicHeight` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `names` TEXT, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`, `packageId`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // Packages are keyed by id alone; deprecated, userAdd and seq are NOT NULL
                    // integers, while every text column may be null.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `StickerPackage` (`id` TEXT NOT NULL, `lastUpdateTime` TEXT, `name` TEXT, `packUrl` TEXT, `bigPicUrl` TEXT, `smallPicUrl` TEXT, `size` TEXT, `summary` TEXT, `deprecated` INTEGER NOT NULL, `userAdd` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `names` TEXT, `summarys` TEXT, PRIMARY KEY(`id`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `StickerPackage` (`id` TEXT NOT NULL, `lastUpdateTime` TEXT, `name` TEXT, `packUrl` TEXT, `bigPicUrl` TEXT, `smallPicUrl` TEXT, `size` TEXT, `summary` TEXT, `deprecated` INTEGER NOT NULL, `userAdd` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `names` TEXT, `summarys` TEXT, PRIMARY KEY(`id`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // One row per id, holding a non-null lastQueryTimestamp.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `package_config` (`id` TEXT NOT NULL, `lastQueryTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `package_config` (`id` TEXT NOT NULL, `lastQueryTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // The row id is assigned by AUTOINCREMENT; all other columns are NOT NULL.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `reply_sticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mid` TEXT NOT NULL, `sticker_id` TEXT NOT NULL, `sender_name` TEXT NOT NULL, `sender_id` TEXT NOT NULL, `sender_appkey` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `reply_sticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mid` TEXT NOT NULL, `sticker_id` TEXT NOT NULL, `sender_name` TEXT NOT NULL, `sender_id` TEXT NOT NULL, `sender_appkey` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // Two reply rows with the same mid, sender_id, sender_appkey and timestamp
                    // violate this index. validateMigration expects it under the name index_unique
                    // with these four columns in this order.
                    _db.execSQL("CREATE UNIQUE INDEX `index_unique` ON `reply_sticker` (`mid`, `sender_id`, `sender_appkey`, `timestamp`)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE UNIQUE INDEX `index_unique` ON `reply_sticker` (`mid`, `sender_id`, `sender_appkey`, `timestamp`)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // room_master_table holds the schema identity hash, which RoomOpenHelper reads
                    // back on each open to detect a schema mismatch.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // INSERT OR REPLACE with a fixed id keeps a single row. The literal must equal
                    // the identity hash passed to RoomOpenHelper at the end of the delegate.
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e2a8674859b1a4acf8071c64a24df64')");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e2a8674859b1a4acf8071c64a24df64')");
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `Sticker`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `Sticker`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `StickerPackage`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `StickerPackage`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `package_config`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `package_config`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `reply_sticker`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `reply_sticker`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // Sets up change tracking for the four tables listed in createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(10);
                // The fourth argument is the column's position in the primary key. Here id is 1
                // and packageId is 2, mirroring PRIMARY KEY(id, packageId), and 0 means the column
                // is not part of the key.
                _columnsSticker.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsSticker.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsSticker.put("bigPicUrl", new TableInfo.Column("bigPicUrl", "TEXT", false, 0));
                _columnsSticker.put("smallPicUrl", new TableInfo.Column("smallPicUrl", "TEXT", false, 0));
                _columnsSticker.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 2));
                _columnsSticker.put("bigPicWidth", new TableInfo.Column("bigPicWidth", "INTEGER", true, 0));
                _columnsSticker.put("bigPicHeight", new TableInfo.Column("bigPicHeight", "INTEGER", true, 0));
                _columnsSticker.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0));
                _columnsSticker.put("names", new TableInfo.Column("names", "TEXT", false, 0));
                _columnsSticker.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                // Empty sets mean the migrated Sticker table must have no foreign keys and no
                // indices for the comparison to pass.
                final HashSet<TableInfo.ForeignKey> _foreignKeysSticker = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSticker = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSticker = new TableInfo("Sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
                final TableInfo _existingSticker = TableInfo.read(_db, "Sticker");
                if (!_infoSticker.equals(_existingSticker)) {
                    throw new IllegalStateException("Migration didn't properly handle Sticker(com.drarezo.sticker.model.Sticker).\n"
                            + " Expected:\n" + _infoSticker + "\n"
                            + " Found:\n" + _existingSticker);
                }
                final HashMap<String, TableInfo.Column> _columnsStickerPackage = new HashMap<String, TableInfo.Column>(13);
                // Only id carries primary-key position 1; the 13 columns must match the CREATE
                // statement in name, type and NOT NULL flag.
                _columnsStickerPackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsStickerPackage.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "TEXT", false, 0));
                _columnsStickerPackage.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsStickerPackage.put("packUrl", new TableInfo.Column("packUrl", "TEXT", false, 0));
                _columnsStickerPackage.put("bigPicUrl", new TableInfo.Column("bigPicUrl", "TEXT", false, 0));
                _columnsStickerPackage.put("smallPicUrl", new TableInfo.Column("smallPicUrl", "TEXT", false, 0));
                _columnsStickerPackage.put("size", new TableInfo.Column("size", "TEXT", false, 0));
                _columnsStickerPackage.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
                _columnsStickerPackage.put("deprecated", new TableInfo.Column("deprecated", "INTEGER", true, 0));
                _columnsStickerPackage.put("userAdd", new TableInfo.Column("userAdd", "INTEGER", true, 0));
                _columnsStickerPackage.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0));
                _columnsStickerPackage.put("names", new TableInfo.Column("names", "TEXT", false, 0));
                _columnsStickerPackage.put("summarys", new TableInfo.Column("summarys", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStickerPackage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStickerPackage = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStickerPackage = new TableInfo("StickerPackage", _columnsStickerPackage, _foreignKeysStickerPackage, _indicesStickerPackage);
                final TableInfo _existingStickerPackage = TableInfo.read(_db, "StickerPackage");
                if (!_infoStickerPackage.equals(_existingStickerPackage)) {
                    throw new IllegalStateException("Migration didn't properly handle StickerPackage(com.drarezo.sticker.model.StickerPackage).\n"
                            + " Expected:\n" + _infoStickerPackage + "\n"
                            + " Found:\n" + _existingStickerPackage);
                }
                final HashMap<String, TableInfo.Column> _columnsPackageConfig = new HashMap<String, TableInfo.Column>(2);
                // Both package_config columns are NOT NULL, and id is the sole key column.
                _columnsPackageConfig.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsPackageConfig.put("lastQueryTimestamp", new TableInfo.Column("lastQueryTimestamp", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPackageConfig = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPackageConfig = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPackageConfig = new TableInfo("package_config", _columnsPackageConfig, _foreignKeysPackageConfig, _indicesPackageConfig);
                final TableInfo _existingPackageConfig = TableInfo.read(_db, "package_config");
                if (!_infoPackageConfig.equals(_existingPackageConfig)) {
                    throw new IllegalStateException("Migration didn't properly handle package_config(com.drarezo.sticker.model.PackageConfig).\n"
                            + " Expected:\n" + _infoPackageConfig + "\n"
                            + " Found:\n" + _existingPackageConfig);
                }
                final HashMap<String, TableInfo.Column> _columnsReplySticker = new HashMap<String, TableInfo.Column>(7);
                // An INTEGER PRIMARY KEY AUTOINCREMENT column reads back as type INTEGER, not
                // null, key position 1.
                _columnsReplySticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsReplySticker.put("mid", new TableInfo.Column("mid", "TEXT", true, 0));
                _columnsReplySticker.put("sticker_id", new TableInfo.Column("sticker_id", "TEXT", true, 0));
                _columnsReplySticker.put("sender_name", new TableInfo.Column("sender_name", "TEXT", true, 0));
                _columnsReplySticker.put("sender_id", new TableInfo.Column("sender_id", "TEXT", true, 0));
                _columnsReplySticker.put("sender_appkey", new TableInfo.Column("sender_appkey", "TEXT", true, 0));
                _columnsReplySticker.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReplySticker = new HashSet<TableInfo.ForeignKey>(0);
                // The only table with an index. The expected index must match the CREATE UNIQUE
                // INDEX statement in name, uniqueness and column order.
                final HashSet<TableInfo.Index> _indicesReplySticker = new HashSet<TableInfo.Index>(1);
                _indicesReplySticker.add(new TableInfo.Index("index_unique", true, Arrays.asList("mid", "sender_id", "sender_appkey", "timestamp")));
                final TableInfo _infoReplySticker = new TableInfo("reply_sticker", _columnsReplySticker, _foreignKeysReplySticker, _indicesReplySticker);
                final TableInfo _existingReplySticker = TableInfo.read(_db, "reply_sticker");
                if (!_infoReplySticker.equals(_existingReplySticker)) {
                    throw new IllegalStateException("Migration didn't properly handle reply_sticker(com.drarezo.sticker.model.ReplySticker).\n"
                            + " Expected:\n" + _infoReplySticker + "\n"
                            + " Found:\n" + _existingReplySticker);
                }
            }
        }, "3e2a8674859b1a4acf8071c64a24df64", "79eedf06dedc60e4b408daa385fb1629");
        // Uses the context and file name from Room's configuration; with the framework helper, a
        // null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The configured factory chooses the helper implementation. The callback runs the first
        // time a readable or writable database is requested.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Sticker","StickerPackage","package_config","reply_sticker");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Uses RoomDatabase.beginTransaction rather than the raw handle so the invalidation
            // tracker stays in step with the writes.
            super.beginTransaction();
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `Sticker`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `Sticker`");
            }
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `StickerPackage`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `StickerPackage`");
            }
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `package_config`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `package_config`");
            }
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `reply_sticker`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `reply_sticker`");
            }
            // If any delete throws, this line is skipped and endTransaction rolls back all four
            // deletes together.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs in finally, even after a failure, and folds write-ahead-log
            // pages into the main file before VACUUM. The cursor is closed at once because only
            // the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer transaction.
            if (!_db.inTransaction()) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("VACUUM");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
                }
            }
        }
    }

    @Override
    public StickerDao getStickerDao() {
        if (stickerDao != null) {
            return stickerDao;
        } else {
            synchronized(this) {
                if(stickerDao == null) {
                    stickerDao = new StickerDaoImpl(this);
                }
                return stickerDao;
            }
        }
    }

    @Override
    public PackageDao getPackageDao() {
        if (stickerPackageDao != null) {
            return stickerPackageDao;
        } else {
            synchronized(this) {
                if(stickerPackageDao == null) {
                    stickerPackageDao = new StickerPackageDao_Impl(this);
                }
                return stickerPackageDao;
            }
        }
    }

    @Override
    public ReplyStickerDao getReplyStickerDao() {
        if (packageConfigDao != null) {
            return packageConfigDao;
        } else {
            synchronized(this) {
                if(packageConfigDao == null) {
                    packageConfigDao = new ReplyStickerDaoImpl(this);
                }
                return packageConfigDao;
            }
        }
    }
}
