/*
 * Gives ORMLite cancellable raw queries. createCancellationHook wraps a new CancellationSignal,
 * and rawQuery passes that signal to the query when a hook is supplied; otherwise it runs a plain
 * query. Queries on a SQLiteDatabase go through NBS SQLite instrumentation.
 */
package com.j256.ormlite.android.compat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class JellyBeanApiCompatibility extends BasicApiCompatibility {

    public static class JellyBeanCancellationHook implements ApiCompatibility.CancellationHook {
        public final CancellationSignal cancellationSignal;

        public JellyBeanCancellationHook() {
            this.cancellationSignal = new CancellationSignal();
        }

        @Override
        public void cancel() {
            // Cancelling the signal cancels a query that was started with it.
            this.cancellationSignal.cancel();
        }
    }

    @Override
    public ApiCompatibility.CancellationHook createCancellationHook() {
        return new JellyBeanCancellationHook();
    }

    @Override
    public Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs, ApiCompatibility.CancellationHook cancellationHook) {
        if (cancellationHook == null) {
            return database instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(database, sql, selectionArgs) : database.rawQuery(sql, selectionArgs);
        }
        // The cast requires the hook to come from createCancellationHook. Any other hook type
        // throws ClassCastException.
        CancellationSignal cancellationSignal = ((JellyBeanCancellationHook) cancellationHook).cancellationSignal;
        if (!(database instanceof SQLiteDatabase)) {
            return database.rawQuery(sql, selectionArgs, cancellationSignal);
        }
        return NBSSQLiteInstrumentation.rawQuery(database, sql, selectionArgs, cancellationSignal);
    }
}
