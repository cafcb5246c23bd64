/*
 * Opens a per-user encrypted SQLite database through OrmLite on WCDB, creates or migrates its four
 * entity tables, and hands out lazily created DAOs for them. getHelperWithUid keeps one shared
 * helper, names the file after the uid, and picks the passphrase by MapSDK.isDebug(). close tears
 * the helper down and clears the shared reference, so the next call builds a fresh one. onCreate
 * and onUpgrade both end by saving master info to a "-mbak" file beside the database, encrypted
 * with the same passphrase. onUpgrade applies, in order, every step whose version range contains
 * the stored version, so one upgrade can run many steps.
 */
package com.branoro.map.sdk.database;

import android.content.Context;
import android.util.StringBuilderPrinter;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.drarezo.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.repair.RepairKit;

import java.sql.SQLException;

@NBSInstrumented
@Deprecated
public class MSSqliteOpenHelper  extends OrmLiteCipherSqliteOpenHelper {
    public static MSSqliteOpenHelper helper = null;
    /**
     * %s takes the uid, so each user gets a separate database file.
     */
    public static final String DEF_DATABASE_NAME="midea_map_%s.db";
    public Dao<ModuleHistoryInfo,Integer> moduleHistoryDao;
    public Dao<CategoryInfo,String> newCategoryDao;
    public Dao<ModuleInfo,String> newModuleDao;
    public Dao<MapUserInfo,String> UserDao;
    /**
     * Raising this makes the superclass call onUpgrade with the stored old version, and each new
     * step in onUpgrade needs its own range check.
     */
    public static final int VERSION = 14;
    public String mPassphrase;

    /**
     * The passphrase bytes use the platform default charset. The page size and SQLCipher version
     * must match those the existing file was written with, or the file cannot be opened. The
     * passphrase is kept for the backup files written in onCreate and onUpgrade.
     */
    public MSSqliteOpenHelper(Context context, String databasesName, String passPhrase) {
        super(context, databasesName, passPhrase.getBytes(),
                new SQLiteCipherSpec()
                .setPageSize(1024)
                .setSQLCipherVersion(3),
                null, VERSION, null
        );
        mPassphrase = passPhrase;
    }

    /**
     * Collects the readable database's dump output into a string through StringBuilderPrinter.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        StringBuilderPrinter sp = new StringBuilderPrinter(sb);
        getReadableDatabase().dump(sp, true);
        return sb.toString();
    }


    /**
     * The uid and context matter only while helper is null. After that, every call returns the
     * same instance whatever uid it passes, until close clears it.
     */
    public static MSSqliteOpenHelper getHelperWithUid(Context context,String uid){
        if (helper==null) {
            synchronized (MSSqliteOpenHelper.class) {
                if(MapSDK.isDebug()){
                    helper = new MSSqliteOpenHelper(context,String.format(DEF_DATABASE_NAME,uid),"");
                }else {
                    helper = new MSSqliteOpenHelper(context,String.format(DEF_DATABASE_NAME,uid),"test"+uid);
                }
            }
        }
        return helper;
    }

    @Override
    public void close() {
        // Any open transaction is ended before closing; endTransaction without a prior
        // setTransactionSuccessful rolls that transaction back.
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null && db.isOpen()) {
            if(db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        super.close();
        // Cleared so that the next getHelperWithUid builds a fresh helper, possibly for another
        // uid.
        helper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // createTableIfNotExists leaves existing tables alone, and the backup is saved after all
        // four tables exist. An SQLException is only logged, so creation can finish with tables
        // missing.
        try {
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MapUserInfo.class);
            // 生成备份文件
            RepairKit.MasterInfo.save(sqLiteDatabase, sqLiteDatabase.getPath() + "-mbak",
                    mPassphrase.getBytes());
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each step fires when the stored version falls in its range. From version 6, the 5–7,
        // 5–8, 5–9, 5–10, below-11, 5–12, 5–13 and 5–14 steps run. Below 5, the module table is
        // rebuilt from the current ModuleInfo class in the below-5 step, and every ALTER guarded
        // by oldVersion >= 5 is skipped.
        try{
            if(oldVersion<2){
              // false makes dropTable throw if the table is missing. The module table is recreated
              // later, by the below-5 step.
              TableUtils.dropTable(connectionSource,ModuleInfo.class,false);
              TableUtils.createTableIfNotExists(connectionSource,ModuleHistoryInfo.class);
            }
            if (oldVersion < 3) {
                // The WCDB database is tested against the platform SQLiteDatabase type. If it is
                // one, the statement goes through NBSSQLiteInstrumentation.execSQL; otherwise it
                // runs directly. Both branches run the same SQL, here and in every step below.
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table MapUserInfo ADD `fullDeptName` VARCHAR;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table MapUserInfo ADD `fullDeptName` VARCHAR;");
                }

            }
            // Limited to versions 2 and 3; the version 1 path dropped the module table above.
            if (oldVersion >= 2 && oldVersion < 4) {
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `taskCountUrl` VARCHAR;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `taskCountUrl` VARCHAR;");
                }

            }
            if(oldVersion<5){
                // Any version below 5 loses the module table's rows, and the table is recreated
                // from the current ModuleInfo schema.
                TableUtils.dropTable(connectionSource,ModuleInfo.class,false);
                TableUtils.createTableIfNotExists(connectionSource,ModuleInfo.class);
            }
            if (oldVersion >= 5 && oldVersion < 6) {
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `summary` VARCHAR;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `summary` VARCHAR;");
                }

            }
            // Six columns arrive in this one step, so versions 5 and 6 both get all of them.
            if (oldVersion >= 5 && oldVersion < 7) {
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `frequent` INTEGER DEFAULT 0;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `frequent` INTEGER DEFAULT 0;");
                }
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `cornerPicAvailable` INTEGER DEFAULT 0;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `cornerPicAvailable` INTEGER DEFAULT 0;");
                }
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `cornerPic` VARCHAR;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `cornerPic` VARCHAR;");
                }
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `modType` INTEGER DEFAULT 0;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `modType` INTEGER DEFAULT 0;");
                }
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `foreignUrl` VARCHAR;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `foreignUrl` VARCHAR;");
                }
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `androidPackage` VARCHAR;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `androidPackage` VARCHAR;");
                }

            }
            if(oldVersion >= 5 && oldVersion < 8){
                if(!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)){
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `taskCount` INTEGER DEFAULT 0;");
                }else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase,"ALTER table ModuleTable ADD `taskCount` INTEGER DEFAULT 0;");
                }
            }
            if (oldVersion >= 5 && oldVersion < 9) {
                if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `h5GuideUrl` VARCHAR;");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase, "ALTER table ModuleTable ADD `h5GuideUrl` VARCHAR;");
                }
            }
            if (oldVersion >= 5 && oldVersion < 10) {
                if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `seqShopping` INTEGER DEFAULT 0;");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase, "ALTER table ModuleTable ADD `seqShopping` INTEGER DEFAULT 0;");
                }
            }
            // Every version below 11 loses its history rows. DROP TABLE has no IF EXISTS, so a
            // missing table throws, and the catch below turns that into a RuntimeException.
            if (oldVersion < 11) {
                if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqLiteDatabase.execSQL("DROP TABLE ModuleHistoryTable;");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase, "DROP TABLE ModuleHistoryTable;");
                }
                TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            }
            if (oldVersion >= 5 && oldVersion < 12) {
                if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `extras` VARCHAR;");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase, "ALTER table ModuleTable ADD `extras` VARCHAR;");
                }
            }
            if (oldVersion >= 5 && oldVersion < 13) {
                if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `upgrade` INTEGER DEFAULT 0;");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase, "ALTER table ModuleTable ADD `upgrade` INTEGER DEFAULT 0;");
                }
            }
            // widgetType defaults to -1, unlike the other integer columns added here, which
            // default to 0.
            if (oldVersion >= 5 && oldVersion < 14) {
                if (!((Object) sqLiteDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqLiteDatabase.execSQL("ALTER table ModuleTable ADD `widgetType` INTEGER DEFAULT -1;");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqLiteDatabase, "ALTER table ModuleTable ADD `widgetType` INTEGER DEFAULT -1;");
                }
            }
            // 生成备份文件
            RepairKit.MasterInfo.save(sqLiteDatabase, sqLiteDatabase.getPath() + "-mbak",
                    mPassphrase.getBytes());
        }catch (Exception e){
            // Every failure, including a failed ALTER, is logged and rethrown, so the error
            // reaches the code that opened the database.
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Each getter creates its DAO on first use and caches it. On SQLException it reports the error
     * and returns null, and the next call tries again.
     */
    public Dao<ModuleHistoryInfo,Integer> getModuleHistoryDao(){
        if(moduleHistoryDao==null){
            try {
                moduleHistoryDao = getDao(ModuleHistoryInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return moduleHistoryDao;
    }

    /**
     * Cached the same way as the history DAO; the category table is keyed by String ids.
     */
    public Dao<CategoryInfo,String> getNewCategoryDao(){
        if (newCategoryDao==null){
            try {
                newCategoryDao = getDao(CategoryInfo.class);
            } catch (SQLException e) {
                MLog.e(e);
            }
        }
        return newCategoryDao;
    }

    public Dao<ModuleInfo,String> getNewModuleDao() {
        if(newModuleDao==null){
            try {
                newModuleDao = getDao(ModuleInfo.class);
            } catch (SQLException e) {
                MLog.e(e);

            }
        }
        return newModuleDao;
    }

    /**
     * Cached the same way; if getDao fails, the error is printed and null is returned.
     */
    public Dao<MapUserInfo,String> getUserDao() {
        if(UserDao==null){
            try {
                UserDao = getDao(MapUserInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return UserDao;
    }
}
