/*
 * Holds one process-wide Reporter and forwards events to it. setInstance must run first; until
 * then reportEvent only logs an error and drops the event.
 */
package app.event;

import android.content.Context;

import com.huawei.wisesecurity.kfs.exception.KfsException;

import app.error.ErrorCode;
import monitor.event.ReportEvent;
import log.facade.KfsLogger;
import lib.security.kfs.util.LogText;

public class EventReporter {

    public static final String TAG = "KfsHA";

    public static Reporter instance;

    public static void setInstance(Reporter instance) throws KfsException {
        if (instance == null) {
            throw new KfsException(ErrorCode.INSTANCE_NULL, "haInstance is null");
        }
        EventReporter.instance = instance;
    }

    public static void reportEvent(Context context, ReportEvent event) throws KfsException {
        if (instance == null) {
            KfsLogger.error(TAG, "haInstance is null, don't report..");
            return;
        }
        // Any Throwable from event.build() or from the reporter is caught and logged, so a failed
        // report never reaches the caller and reportEvent returns normally.
        try {
            instance.report(context, event.build());
        } catch (Throwable e) {
            KfsLogger.error(TAG, LogText.text("onEvent get exception : ")
                    .append(e.getMessage())
                    .toString());
        }
    }

}
