/*
 * Stores report strings in a single SQLite table, trace, where each row pairs a random UUID with a
 * data string. A lazily created singleton keeps cached read and write connections. saveDataArray
 * inserts batches, queryData reads rows back keyed by UUID, and deleteByIds or deleteCount remove
 * rows; closeLink drops both connections so that the next call reopens them. Every database call
 * goes through an instrumentation wrapper, and deleteByIds, deleteCount and queryData log and
 * report errors instead of throwing them.
 */
package com.branoro.agent.agent_log.db;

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

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@NBSInstrumented
public class SqliteHelper extends SQLiteOpenHelper {
    public static String TAG = "Apm.SqliteHelper";
    /**
     * Schema version 1; because onUpgrade is empty, raising this number would leave the existing
     * table unchanged.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "trace.db";
    public static final String TABLE_NAME = "trace";
    public static final String COLUMN_NAME_UUID = "uuid";
    public static final String COLUMN_NAME_DATA = "data";
    /**
     * Cached connections, reopened by openReadLink and openWriteLink whenever they are null or
     * closed, so callers can keep using them after closeLink.
     */
    public SQLiteDatabase mRDB = null;
    public SQLiteDatabase mWDB = null;
    public static SqliteHelper instance = null;

    public SqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static SqliteHelper getInstance() {
        if (instance == null) {
            synchronized (SqliteHelper.class) {
                if (instance == null) {
                    instance = new SqliteHelper(ApmEnv.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Uses the shared instance rather than this, so getInstance must have run first.
     */
    private SQLiteDatabase openReadLink() {
        if (mRDB == null || !mRDB.isOpen()) {
            mRDB = instance.getReadableDatabase();
        }
        return mRDB;
    }

    private SQLiteDatabase openWriteLink() {
        if (mWDB == null || !mWDB.isOpen()) {
            mWDB = instance.getWritableDatabase();
        }
        return mWDB;
    }

    public void closeLink() {
        if (mRDB != null && mRDB.isOpen()) {
            mRDB.close();
            mRDB = null;
        }
        if (mWDB != null && mWDB.isOpen()) {
            mWDB.close();
            mWDB = null;
        }
    }

    /**
     * Builds one OR-chained WHERE clause with each id escaped as a SQL literal; for ids a and b
     * the selection is " uuid = 'a' OR uuid = 'b'". Returns the number of deleted rows, or 0 for
     * an empty array or on error.
     */
    public int deleteByIds(String[] uuids) {
        if (uuids.length == 0) {
            return 0;
        }
        StringBuilder selectionBuilder = new StringBuilder();
        try {
            for (int i = 0; i < uuids.length; i++) {
                if (i > 0) {
                    selectionBuilder.append(" OR");
                }
                selectionBuilder.append(" " + COLUMN_NAME_UUID + " = ");
                selectionBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(uuids[i])));
            }
            SQLiteDatabase db = openWriteLink();
            String selection = selectionBuilder.toString();
            if (db instanceof SQLiteDatabase) {
                return NBSSQLiteInstrumentation.delete(db, TABLE_NAME, selection, null);
            } else {
                return db.delete(TABLE_NAME, selection, null);

            }

        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "deleteByIds error:");
        }
        return 0;
    }

    /**
     * Deletes up to dataCount rows in two steps: a LIMIT query reads that many UUIDs, then each
     * row is deleted by UUID inside one write transaction. Returns how many UUIDs the cursor
     * yielded, or 0 when dataCount is not positive.
     */
    public int deleteCount(int dataCount) {
        if (dataCount <= 0) {
            return 0;
        }
        int realCount = 0;
        try {
            String[] columns = {COLUMN_NAME_UUID};
            SQLiteDatabase readableDatabase = openReadLink();
            String limit = "" + dataCount;
            Cursor cursor;
            if (readableDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(readableDatabase, TABLE_NAME, columns, null, null, null, null, null, limit);
            } else {
                cursor = readableDatabase.query(TABLE_NAME, columns, null, null, null, null, null, limit);
            }
            try (cursor) {
                SQLiteDatabase db = openWriteLink();
                db.beginTransaction();
                try {
                    // A single reusable argument array; its one slot is overwritten with each
                    // row's UUID before the delete runs.
                    String[] whereArgs = {""};
                    while (cursor.moveToNext()) {
                        realCount++;
                        whereArgs[0] = cursor.getString(0);
                        if (db instanceof SQLiteDatabase) {
                            NBSSQLiteInstrumentation.delete(db, TABLE_NAME, COLUMN_NAME_UUID + " = ?", whereArgs);
                        } else {
                            db.delete(TABLE_NAME, COLUMN_NAME_UUID + " = ?", whereArgs);

                        }
                    }
                    // Marking success lets endTransaction commit; if any delete throws, this line
                    // is skipped and every delete in the batch rolls back.
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    ApmLog.printErrAndReport(TAG, e, "SQL:delete data error");
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "SQL:delete data error");
        }
        return realCount;
    }

    /**
     * Opens the readable database directly rather than through the cached link, and lets errors
     * propagate to the caller.
     */
    public int count() {
        return (int) DatabaseUtils.longForQuery(instance.getReadableDatabase(), "SELECT COUNT(*) FROM " + TABLE_NAME, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: queryData reads index 0 as the UUID and index 1 as the data.
        String sql = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + " (" +
                COLUMN_NAME_UUID + " VARCHAR NOT NULL," +
                COLUMN_NAME_DATA + " VARCHAR NOT NULL" +
                ");";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);

        }
    }

    /**
     * Returns up to dataCount rows as a UUID-to-data map, in no particular order because it is a
     * HashMap. On error it keeps whatever was read before the failure, which may be nothing.
     */
    public Map<String, String> queryData(int dataCount) {
        Map<String, String> dataArray = new HashMap<>();
        try {
            SQLiteDatabase readableDatabase = openReadLink();
            String limit = "" + dataCount;
            Cursor cursor;
            if (readableDatabase instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(readableDatabase, TABLE_NAME, null, null, null, null, null, null, limit);
            } else {
                cursor = readableDatabase.query(TABLE_NAME, null, null, null, null, null, null, limit);

            }
            try (cursor) {
                while (cursor.moveToNext()) {
                    dataArray.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "SQL:query data error");
        }

        return dataArray;
    }


    /**
     * Inserts each string as a new row with a fresh random UUID, all in one transaction, so a
     * failure rolls back the whole batch. The write link is opened before the try, so a failure
     * there reaches the caller.
     */
    public void saveDataArray(String[] dataArray) {
        SQLiteDatabase db = openWriteLink();
        db.beginTransaction();
        try {
            for (String data : dataArray) {
                // Stops at the first null or empty entry and skips everything after it; for
                // example, ["a", "", "b"] stores only "a".
                if (TextUtils.isEmpty(data)) {
                    break;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_NAME_UUID, UUID.randomUUID().toString());
                contentValues.put(COLUMN_NAME_DATA, data);

                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, contentValues);
                } else {
                    db.insert(TABLE_NAME, null, contentValues);

                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "SQL:save data error");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
