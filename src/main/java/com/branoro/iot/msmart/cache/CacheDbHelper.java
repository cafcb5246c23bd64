/*
 * Generic SQLite cache with one table per subclass: the subclass names the table and maps entities
 * to ContentValues and back from a Cursor, and the helper runs each read or write as its own
 * transaction. Every operation opens the writable database, begins a transaction, makes the call,
 * marks the transaction successful, ends it and closes the database, so no connection is kept
 * between calls. When db is a SQLiteDatabase, the call goes through the instrumentation wrapper
 * instead of the direct method. All operations are synchronized on the helper instance, so calls
 * through one helper run one at a time; of them, only clearTable and replaceOne are reachable from
 * outside.
 */
package com.branoro.iot.msmart.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public abstract class CacheDbHelper<T extends CacheEntity> extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file to choose between
     * onCreate and onUpgrade, which subclasses must supply.
     */
    public static final int databaseVersion = 1;

    public static String sdkDbName = "msmart_cache_db";

    /**
     * Every subclass opens the same database file, msmart_cache_db, and keeps its rows apart only
     * through the table named by getTableName.
     */
    public CacheDbHelper(Context context, SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, "msmart_cache_db", null, databaseVersion);
    }

    /**
     * 获取表名
     *
     * @return 表名
     */
    public abstract String getTableName();

    /**
     * 转换为ContentValues对象
     *
     * @param data 需要保存数据的对象
     * @return ContentValues
     */
    public abstract ContentValues toContentValues(T data);

    /**
     * 以游标方式读取
     *
     * @param c 对应的游标
     * @return 指定类型对象
     */
    public abstract T fromCursor(Cursor c);
    /**
     * 读取所有对象
     *
     * @return 对象列表
     */
    private synchronized List<T> queryAll() {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String tableName = getTableName();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(
                    db, tableName, null, null, null, null, null, null);
        }
        // On an empty table moveToFirst returns false and an empty list is returned; rows for
        // which fromCursor gives null are left out of the list.
        if (cursor.moveToFirst()) {
            do {
                T data = fromCursor(cursor);
                if (data != null) {
                    list.add(data);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the commit and the database close that follow.
        cursor.close();
        // Marking the transaction successful before endTransaction makes it commit; without this
        // step endTransaction rolls the work back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return list;
    }

    /**
     * 清除表信息
     */
    public final synchronized void clearTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String tableName = getTableName();
        if (!(db instanceof SQLiteDatabase)) {
            // A null where clause deletes every row but keeps the table itself.
            db.delete(tableName, null, null);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, null, null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }


    /**
     * 以replace方式添加一条数据
     * @param data 需要保存的数据
     */
    public final synchronized void replaceOne(T data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SdkLogger.logDebug("xxx插入数据前", data + "");
        String table = getTableName();
        ContentValues values = toContentValues(data);
        if (!(db instanceof SQLiteDatabase)) {
            // replace runs INSERT OR REPLACE: a row that clashes on a unique key is deleted and
            // the new row inserted, and a failure returns -1 instead of throwing.
            db.replace(table, null, values);
        } else {
            NBSSQLiteInstrumentation.replace(
                    db, table, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 以insert方式添加一条数据
     * @param data 需要保存的数据
     */
    private synchronized void insertOne(T data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SdkLogger.logDebug("xxx插入数据前", data + "");

        String table = getTableName();
        ContentValues values = toContentValues(data);
        // insertOrThrow returns the new row id, which is logged, and throws SQLException on
        // failure, such as a duplicate primary key.
        long returnId =  !(db instanceof SQLiteDatabase) ? db.insertOrThrow(table, null, values)
                : NBSSQLiteInstrumentation.insertOrThrow(
                db, table, null, values);
        SdkLogger.logDebug("xxx插入数据返回值", returnId + "");
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 添加若干条数据
     * @param dataList 需要添加的数据
     */
    private synchronized void insertAll(List<T> dataList) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole list shares one transaction; insert returns -1 for a failed row and the loop
        // goes on, so the other rows still commit, and an empty list commits nothing.
        db.beginTransaction();
        SdkLogger.logDebug("xxx插入数据前", dataList.size() + "");
        for (T bean : dataList) {
            String table = getTableName();
            ContentValues values = toContentValues(bean);
            if (!(db instanceof SQLiteDatabase)) {
                db.insert(table, null, values);
            } else {
                NBSSQLiteInstrumentation.insert(
                        db, table, null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 以replace方式添加若干条数据
     * @param dataList 需要保存的数据
     */
    private synchronized void replaceAll(List<T> dataList) {
        // Same single-transaction loop as insertAll, except that a clashing row is replaced rather
        // than failing.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SdkLogger.logDebug("xxx插入数据前", dataList.size() + "");
        for (T bean : dataList) {
            String table = getTableName();
            ContentValues values = toContentValues(bean);
            if (!(db instanceof SQLiteDatabase)) {
                db.replace(table, null, values);
            } else {
                NBSSQLiteInstrumentation.replace(
                        db, table, null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 基于数据id 删除单条数据
     * @param data 需要删除的数据
     */
    private synchronized void deleteOne(T data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        String table = getTableName();
        // recordId is a String, so a null id becomes the text "null" here.
        String idString = String.valueOf(data.getRecordId());
        if (!(db instanceof SQLiteDatabase)) {
            // The "Id = ?" clause binds idString, so the subclass's table needs an Id column that
            // holds the recordId.
            db.delete(table, "Id = ?", new String[]{idString});
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, table, "Id = ?", new String[]{idString});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 基于数据id 更新单条数据
     * @param data 需要更新的数据
     */
    private synchronized void updateOne(T data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        String table = getTableName();
        ContentValues values = toContentValues(data);
        String idString = String.valueOf(data.getRecordId());
        if (!(db instanceof SQLiteDatabase)) {
            // Only the columns present in the ContentValues are changed on the matching rows.
            db.update(table, values, "Id = ?", new String[]{idString});
        } else {
            NBSSQLiteInstrumentation.update(
                    db, table, values, "Id = ?", new String[]{idString});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
