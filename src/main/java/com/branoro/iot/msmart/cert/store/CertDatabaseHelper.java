/*
 * Stores certificate records in one SQLite table whose six text columns match the fields of
 * CertEntity. onCreate builds the table, and onUpgrade drops and rebuilds it. toContentValues and
 * buildContentValues turn an entity into a row, and fromCursor and fromCursor2 turn a row back
 * into an entity, so column names must stay identical across all of these methods. findById reads
 * a single record by its Id while holding the instance lock. Statements and queries on any
 * non-null database go through NBSSQLiteInstrumentation.
 */
package com.branoro.iot.msmart.cert.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.iot.msmart.cache.CacheDbHelper;
import com.branoro.iot.msmart.cache.CacheEntity;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * DB helper for storing MSmart certificate data.
 */
@NBSInstrumented
public final class CertDatabaseHelper extends CacheDbHelper
{
    public static final String tableName = "certdata_table";


    /**
     * Initialize DB connectivity.
     *
     * @param context android context.
     */
    public CertDatabaseHelper(Context context)
    {
        super(context, null);
    }

    @Override
    public final String getTableName()
    {
        return tableName;
    }

    /**
     * Create cert table only if not exist.
     */
    @Override
    public final void onCreate(SQLiteDatabase dbInstance)
    {
        // Id is the primary key, so at most one row holds a given record id. The other columns
        // carry no NOT NULL constraint and can hold null.
        String createTableSql = "create table if not exists " + tableName + "("
                + "'Id'" + "TEXT PRIMARY KEY ," //唯一标识
                + "'userCertSn' TEXT,"
                + "'userCert' TEXT,"
                + "'centerCert' TEXT,"
                + "'publicKey' TEXT,"
                + "'privateKey' TEXT);";

        // The instanceof test is false only when dbInstance is null, so any real database runs the
        // statement through NBSSQLiteInstrumentation.
        if (!(dbInstance instanceof SQLiteDatabase))
        {
            dbInstance.execSQL(createTableSql);
        }
        else
        {
            NBSSQLiteInstrumentation.execSQL(dbInstance, createTableSql);
        }
    }

    @Override
    public final ContentValues toContentValues(CacheEntity cacheEntity)
    {
        ContentValues cv = new ContentValues();
        // Throws ClassCastException for any entity that is not a CertEntity.
        CertEntity certEntity = (CertEntity) cacheEntity;

        cv.put("Id", certEntity.getRecordId());
        cv.put("userCertSn", certEntity.getUserCertSn());
        cv.put("userCert", certEntity.getUserCert());
        cv.put("centerCert", certEntity.getCenterCert());
        cv.put("publicKey", certEntity.getPublicKey());
        cv.put("privateKey", certEntity.getPrivateKey());

        return cv;
    }

    /**
     * Every version change drops the table and recreates it, so all stored certificate rows are
     * lost; oldVersion and newVersion are not consulted.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase dbInstance, int oldVersion, int newVersion)
    {
        SdkLogger.logInfo("AutoFindDbHelper", "数据库升级开始");
        String dropTableSql = "DROP TABLE IF EXISTS " + tableName;
        if (!(dbInstance instanceof SQLiteDatabase))
        {
            dbInstance.execSQL(dropTableSql);
        }
        else
        {
            NBSSQLiteInstrumentation.execSQL(dbInstance, dropTableSql);
        }
        onCreate(dbInstance);
    }

    @Override
    public final CacheEntity fromCursor(Cursor cursor)
    {
        return fromCursor2(cursor);
    }

    /**
     * Query certificate by cert ID.
     *
     * @param recordId cert ID.
     * @return if found, returns a {@link CertEntity}; otherwise returns null.
     */
    public final synchronized CertEntity findById(final String recordId)
    {
        // The read runs inside a transaction. Afterwards the cursor is closed, the transaction
        // committed and ended, and the database closed before returning.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        CertEntity access = null;

        String[] selectionArgs = new String[] {recordId};
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase))
        {
            cursor = database.query(tableName, null, "Id = ?", selectionArgs, null, null, null);
        }
        else
        {
            cursor = NBSSQLiteInstrumentation.query(database, tableName, null, "Id = ?", selectionArgs, null, null,
                    null);
        }
        // fromCursor2 never returns null for a non-null cursor, so the loop stops at the first
        // matching row, and with Id as primary key there is at most one. When nothing matches, the
        // result stays null.
        if (cursor.moveToFirst())
        {
            do
            {
                access = fromCursor2(cursor);
                if (access != null)
                    break;

            } while (cursor.moveToNext());
        }
        cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        return access;
    }

    /**
     * Reads the cursor's current row into a new CertEntity by column name and leaves the cursor's
     * position unchanged. Returns null only for a null cursor.
     */
    public static CertEntity fromCursor2(final Cursor cursor)
    {
        if (cursor == null)
        {
            return null;
        }

        CertEntity access = new CertEntity();
        access.setRecordId(cursor.getString(cursor.getColumnIndex("Id")));
        access.setUserCertSn(cursor.getString(cursor.getColumnIndex("userCertSn")));
        access.setUserCert(cursor.getString(cursor.getColumnIndex("userCert")));
        access.setCenterCert(cursor.getString(cursor.getColumnIndex("centerCert")));
        access.setPublicKey(cursor.getString(cursor.getColumnIndex("publicKey")));
        access.setPrivateKey(cursor.getString(cursor.getColumnIndex("privateKey")));

        return access;
    }

    /**
     * Static counterpart of toContentValues that produces the same column mapping without a helper
     * instance.
     */
    public static ContentValues buildContentValues(CertEntity certEntity)
    {
        ContentValues cv = new ContentValues();

        cv.put("Id", certEntity.getRecordId());
        cv.put("userCertSn", certEntity.getUserCertSn());
        cv.put("userCert", certEntity.getUserCert());
        cv.put("centerCert", certEntity.getCenterCert());
        cv.put("publicKey", certEntity.getPublicKey());
        cv.put("privateKey", certEntity.getPrivateKey());

        return cv;
    }
}
