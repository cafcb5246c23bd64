// Stand-in for WCDB's DatabaseErrorHandler (com.tencent.wcdb:wcdb-android), which cannot load on the
// JVM host.
package com.tencent.wcdb;

public interface DatabaseErrorHandler {
    void onCorruption(com.tencent.wcdb.database.SQLiteDatabase dbObj);
}
