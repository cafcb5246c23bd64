// Stand-in for ORMLite's helper on WCDB's encrypted SQLite, which is in no ORMLite artifact (and
// WCDB's native library cannot load on the JVM host): an OrmLiteSqliteOpenHelper on Android's
// SQLite that hands the subclass a WCDB-typed database; the pass key is not used.
package com.j256.ormlite.android.apptools;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class OrmLiteCipherSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public OrmLiteCipherSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                         int databaseVersion, String passKey) {
        super(context, databaseName, null, databaseVersion);
    }

    /** The form with WCDB's cipher settings; the key and settings are not used. */
    public OrmLiteCipherSqliteOpenHelper(Context context, String databaseName, byte[] password,
                                         com.tencent.wcdb.database.SQLiteCipherSpec cipher,
                                         SQLiteDatabase.CursorFactory factory, int databaseVersion,
                                         com.tencent.wcdb.DatabaseErrorHandler errorHandler) {
        super(context, databaseName, null, databaseVersion);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(database), connectionSource);
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource,
                                int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }
}
