/*
 * Keeps one shared, key-protected SQLite helper for app-wide data, built lazily by getInstance
 * with the context, im_common.db, version 8 and the package key. The settings and login-history
 * DAOs are cached in fields of the static instance, and release clears them, closes the helper and
 * nulls the instance so the next getInstance opens a fresh one. onCreate builds the three tables
 * at once, while onUpgrade replays only the steps newer than the stored version. It also serves
 * file records through the FileInfo DAO for FileInfoStore callers.
 */
package com.drarezo.im.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMSetting;
import com.drarezo.im.core.ImSecurity;
import com.drarezo.im.model.LoginHistory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.im.manager.LogManagerAccessor;
import app.im.file.db.FileInfoStore;
import app.im.file.db.FileInfo;

import java.sql.SQLException;

/**
 * 通用数据库
 */
@NBSInstrumented
public class ImCommonHelper extends OrmLiteCipherSqliteOpenHelper implements FileInfoStore, ICommonHelper {

	/**
	 * Compared with the stored version to pick upgrade steps, e.g. a database at version 5 runs
	 * only the below-7 and below-8 steps.
	 */
	public static final int VERSION = 8;

    @Deprecated
    public static final String LEGACY_DB_NAME2 = "IM_Common.db";

    public static final String DB_NAME2 = "im_common.db";

	/**
	 * Null means released, which isReleased reports.
	 */
	public static ImCommonHelper instance;

	public Dao<LoginHistory, Integer> loginHistoryDao;
	public Dao<IMSetting, Integer> settingDao;

    /**
     * Synchronized so concurrent first callers share one helper; after release has nulled the
     * field, the next call builds a new one.
     */
    public static synchronized ImCommonHelper getInstance() {
        if (instance == null) {
            instance = new ImCommonHelper(MIMClient.getContext(), DB_NAME2, VERSION, ImSecurity.getPackageKey());
        }
        return instance;
    }

    public ImCommonHelper(Context context , String databaseName , int databaseVersion, String passKey) {
        this(context,databaseName,null, databaseVersion,passKey);
    }

    public ImCommonHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version, String passKey) {
        super(context, databaseName, factory,version ,passKey);
    }

	public static synchronized boolean isReleased(){
	    return null == instance;
    }
    /**
     * 平台设置
     */
    @Override
    public Dao<IMSetting, Integer> getSettingDao() throws SQLException {
        // The cache sits on the static instance, not on this object, so getDao runs once until
        // release clears the field.
        if (instance.settingDao == null) {
            instance.settingDao = getDao(IMSetting.class);
        }
        return instance.settingDao;
    }

    @Override
    public int getVersion(){
        return VERSION;
    }
    @Override
    public String getDbName(){
        return getDatabaseName();
    }

    @Override
    public void close() {
        // Any transaction still open on the readable database is ended before it and the helper
        // are closed.
        if (getReadableDatabase().inTransaction())
            getReadableDatabase().endTransaction();
        getReadableDatabase().close();
        super.close();
    }

    @Override
    public void saveFileInfo(FileInfo fileInfo) throws SQLException{
         // createOrUpdate inserts a new record or overwrites the one with the same id.
         getInstance().getDao(FileInfo.class).createOrUpdate(fileInfo);
    }

    @Override
    public void insertFileInfo(FileInfo fileInfo) throws SQLException{
        // createIfNotExists leaves an existing record with the same id unchanged.
        getInstance().getDao(FileInfo.class).createIfNotExists(fileInfo);
    }

    @Override
    public Dao<LoginHistory, Integer> getLoginHistoryDao() throws SQLException {
        // Same caching on the static instance as the settings DAO.
        if (instance.loginHistoryDao == null) {
            instance.loginHistoryDao = getDao(LoginHistory.class);
        }
        return instance.loginHistoryDao;
    }
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A fresh database gets all three current tables here, so no upgrade step runs; failures
        // are logged, not rethrown.
        try {
            TableUtils.createTableIfNotExists(connectionSource, LoginHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, IMSetting.class);
            TableUtils.createTableIfNotExists(connectionSource, FileInfo.class);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Each step tests oldVersion alone, so a database several versions behind runs every
            // later step in order, e.g. version 1 runs the below-2, below-4, below-7 and below-8
            // steps.
            if(oldVersion < 1){
                TableUtils.createTableIfNotExists(connectionSource, LoginHistory.class);
            }
            if (oldVersion < 2) {
                // Plain Android databases go through the instrumentation's execSQL; other
                // databases call execSQL directly, with the same SQL either way.
                if (!((Object) database instanceof android.database.sqlite.SQLiteDatabase)) {
                    database.execSQL("ALTER TABLE LoginHistory ADD `empId` TEXT;");
                }else{
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) database, "ALTER TABLE LoginHistory ADD `empId` TEXT;");
                }
            }

            if (oldVersion < 4) {
                TableUtils.createTableIfNotExists(connectionSource, IMSetting.class);
            }

            if (oldVersion < 7) {
                if (!((Object) database instanceof android.database.sqlite.SQLiteDatabase)) {
                    // Dropping before recreating makes im_file_info match the current FileInfo
                    // mapping, at the cost of its stored rows.
                    database.execSQL("DROP TABLE IF EXISTS im_file_info;");
                }else{
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) database, "DROP TABLE IF EXISTS im_file_info;");
                }
                TableUtils.createTableIfNotExists(connectionSource, FileInfo.class);
            }

            if (oldVersion < 8) {
                if (!((Object) database instanceof android.database.sqlite.SQLiteDatabase)) {
                    // Keeps only the highest-id row per empId, e.g. ids 3, 5 and 9 for one empId
                    // leave just 9; rows with a null empId form one group.
                    database.execSQL("DELETE FROM LoginHistory WHERE id NOT IN(SELECT MAX(id) FROM LoginHistory GROUP BY empId);");
                }else{
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) database, "DELETE FROM LoginHistory WHERE id NOT IN(SELECT MAX(id) FROM LoginHistory GROUP BY empId);");
                }
            }

        } catch (SQLException e) {
            // One try covers all steps, so a failure skips every later step.
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public FileInfo queryForId(String filekey) throws SQLException {
        // Returns the first record whose filekey column equals the argument, or null when none
        // matches.
        return getInstance().getDao(FileInfo.class).queryBuilder().where()
                .eq("filekey", filekey).queryForFirst();
    }

    @Override
    public void release() {
        try {
            if (instance != null) {
                // dao对象也需要一起清空 getDao的时候，他都会检查dao对象是否已存在 ，存在直接返回并不重新基于conntionSource创建
                instance.loginHistoryDao = null;
                instance.settingDao = null;
                instance.close();
            }
        } catch (Exception e) {
            // Only the message is logged.
            LogManagerAccessor.getLogManager().e(e.getMessage());
        } finally {
            // Runs even if close throws, so isReleased turns true and the next getInstance starts
            // afresh.
            instance = null;
        }
    }
}
