// Stand-in for the WCDB SDK, which no registry serves: the locked-database error that MapObserver reports.
package com.tencent.wcdb.database;

public class SQLiteDatabaseLockedException extends RuntimeException {
    public SQLiteDatabaseLockedException(String message) {
        super(message);
    }
}
