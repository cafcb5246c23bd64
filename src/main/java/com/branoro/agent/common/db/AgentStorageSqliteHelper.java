/*
 * Stores method names in local SQLite, each tagged with a version string, in one two-column table
 * made on first open. Callers get the shared helper from getInstance, then save names, read the
 * names for one version, purge every other version, or count rows. Each call opens the database,
 * sends its statement through NBSSQLiteInstrumentation and closes it at the end of its
 * try-with-resources block. Errors are logged and reported, never thrown.
 */
package com.branoro.agent.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.logger.ApmLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class AgentStorageSqliteHelper extends SQLiteOpenHelper {
    public static String TAG = "Apm.EvilMethodSqliteHelper";
    //数据库名
    public static final String DB_NAME = "MideaAgentData.db";
    //创建表名
    public static final String TABLE_NAME = "EvilMethod";
    //字段
    public static final String METHOD_NAME = "method";
    public static final String VERSION_NAME = "version";
    public static final int DB_VERSION = 1;

    /**
     * The data methods use this field rather than this, so getInstance must run first; otherwise
     * they throw inside their try and only log.
     */
    public static AgentStorageSqliteHelper instance = null;

    public AgentStorageSqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The inner null check, made under the class lock, stops two racing threads from each building
     * a helper.
     */
    public static AgentStorageSqliteHelper getInstance() {
        if (instance == null) {
            synchronized (AgentStorageSqliteHelper.class) {
                if (instance == null) {
                    instance = new AgentStorageSqliteHelper(ApmEnv.getApplication());
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase mWDB = null;

    /**
     * Empty or null name or version is logged and nothing is written; the table has no unique key,
     * so saving the same pair twice yields two rows.
     */
    public void saveMethod(String name, String version) {
        if (TextUtils.isEmpty(name)) {
            ApmLog.e(TAG, "EvilMethodSqliteHelper saveMethod, [method] is Empty !!");
            return;
        }
        if (TextUtils.isEmpty(version)) {
            ApmLog.e(TAG, "EvilMethodSqliteHelper saveMethod, [version] is Empty !!");
            return;
        }
        try (SQLiteDatabase mWDB = instance.getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(METHOD_NAME, name);
            contentValues.put(VERSION_NAME, version);
            // Any non-null database passes this instanceof test, so the insert goes through
            // NBSSQLiteInstrumentation.
            if(!(mWDB instanceof SQLiteDatabase)){
                mWDB.insert(TABLE_NAME,null,contentValues);
            }else{
                NBSSQLiteInstrumentation.insert(mWDB,TABLE_NAME,null,contentValues);
            }

            ApmLog.i(TAG, "EvilMethodSqliteHelper saveMethod, [name] is %s , [version] is %s", name, version);
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "EvilMethodSqliteHelper saveMethod error!");
        }
    }

    /**
     * Example: rows (a,1), (b,2), (c,1) with version 1 give [a, c]. No match gives an empty list;
     * an empty version or any error gives null, so callers must check both.
     */
    public ArrayList<String> getAllMethodByVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            ApmLog.e(TAG, "EvilMethodSqliteHelper getAllMethodByVersion, [version] is Empty !!");
            return null;
        }
        try (SQLiteDatabase mWDB = instance.getWritableDatabase()) {
            Cursor cursor = null;
            if(!(mWDB instanceof SQLiteDatabase)){
                cursor = mWDB.query(TABLE_NAME, new String[]{METHOD_NAME}, "version = ?", new String[]{version}, null, null, null);
            } else{
                cursor = NBSSQLiteInstrumentation.query(mWDB,TABLE_NAME,new String[]{METHOD_NAME},"version = ?",new String[]{version},null,null,null);
            }
            ArrayList<String> methods = new ArrayList();
            // moveToFirst is false for an empty result, which skips the do-while and leaves the
            // list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    methods.add(cursor.getString(cursor.getColumnIndexOrThrow(METHOD_NAME)));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            ApmLog.i(TAG, "EvilMethodSqliteHelper getAllMethodByVersion, [count] is %d !!", methods.size());
            return methods;
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "EvilMethodSqliteHelper getAllMethodByVersion error!");
        }
        return null;
    }

    /**
     * Keeps only the given version: with version 2, rows tagged 1 and 3 are removed and rows
     * tagged 2 stay. The removed count is only logged.
     */
    public void deleteOtherVersionData(String version) {
        if (TextUtils.isEmpty(version)) {
            ApmLog.e(TAG, "EvilMethodSqliteHelper deleteOtherVersionData, [version] is Empty !!");
            return;
        }
        try (SQLiteDatabase mWDB = instance.getWritableDatabase()) {
            int count = 0;
            if(!(mWDB instanceof SQLiteDatabase)){
                count = mWDB.delete(TABLE_NAME, "version != ?", new String[]{version});
            } else{
                count = NBSSQLiteInstrumentation.delete(mWDB,TABLE_NAME,"version != ?",new String[]{version});
            }
            ApmLog.i(TAG, "EvilMethodSqliteHelper deleteOtherVersionData, new version is [%s] , old data count is [%d] !!", version, count);
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "EvilMethodSqliteHelper deleteOtherVersionData error!");
        }
    }

    /**
     * Counts rows of every version; 0 comes back both for an empty table and on error.
     */
    public int count() {
        try (SQLiteDatabase mWDB = instance.getReadableDatabase()) {
            return (int) DatabaseUtils.longForQuery(mWDB, "SELECT COUNT(*) FROM " + TABLE_NAME, null);
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "EvilMethodSqliteHelper count error!");
        }
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + METHOD_NAME + " VARCHAR NOT NULL," + VERSION_NAME + " VARCHAR NOT NULL);";
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(db,sql);
        }
    }

    /**
     * Does nothing, so raising DB_VERSION keeps the existing table and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
