// Stand-in for WCDB's SQLiteDatabase (com.tencent.wcdb:wcdb-android), whose encrypted SQLite is a
// native Android library that cannot load on the JVM host: the calls the IM databases make, on
// Android's own SQLiteDatabase, without encryption.
package com.tencent.wcdb.database;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    public interface CursorFactory {
    }
}
