// Stand-in for WCDB's SQLiteCipherSpec (com.tencent.wcdb:wcdb-android), whose encrypted SQLite is a
// native Android library that cannot load on the JVM host: the cipher settings are kept, the
// databases run on Android's SQLite without encryption.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int sqlCipherVersion;
    public int kdfIteration;

    public SQLiteCipherSpec setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SQLiteCipherSpec setKDFIteration(int iteration) {
        this.kdfIteration = iteration;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        this.sqlCipherVersion = version;
        return this;
    }
}
