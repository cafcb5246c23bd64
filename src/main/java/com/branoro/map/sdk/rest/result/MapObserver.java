/*
 * Base RxJava observer for SDK requests that ties error reporting to the SDK context. Only a
 * locked-database error is flagged for reporting, and for it report sends a dump of the database
 * opened for MamSdk.empId() instead of the original exception, through the context when that
 * context is an ExceptionReporter.
 */
package com.branoro.map.sdk.rest.result;

import android.content.Context;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.tencent.wcdb.database.SQLiteDatabaseLockedException;

import app.config.ExceptionReporter;

public abstract class MapObserver<T extends Result> extends McObserver<T> {
    /**
     * Subclasses get the SDK-wide context from MapSDK, so observers can be created without passing
     * one.
     */
    public MapObserver() {
        super(MapSDK.getContext());
    }

    @Override
    public boolean needToReport(Throwable e) {
        if (e instanceof SQLiteDatabaseLockedException) {
            return true;
        }
        return false;
    }

    @Override
    public void report(Context context, Throwable e) {
        // A context that does not implement ExceptionReporter gets nothing reported,
        // locked-database errors included.
        if (context instanceof ExceptionReporter) {
            if (e instanceof SQLiteDatabaseLockedException) {
                // On a locked database, report a dump of the database state instead of the original error
                MamOpenHelper byEmpId = MamOpenHelper.getByEmpId(MapSDK.getContext(), MamSdk.empId());
                Throwable throwable;
                try {
                    // If dump itself throws, that exception is reported in place of the dump text.
                    throwable = new Throwable(byEmpId.dump());
                } catch (Exception ex) {
                    throwable = ex;
                }
                ((ExceptionReporter) context).reportException(throwable);
                // Closes the helper obtained for this report once the report call returns.
                byEmpId.close();
            } else {
                ((ExceptionReporter) context).reportException(e);
            }
        }
    }
}
