/*
 * Records call events for one service and version. When either storage check in record returns
 * true, it turns every event returned by eventStorage.c() into a CallStatisticEvent and sends each
 * one through EventReporter. Both storages are built from the same context, and reportEvents
 * stamps every event with this monitor's serviceName and version.
 */
package monitor.frequency;

import android.content.Context;

import com.huawei.wisesecurity.kfs.exception.KfsException;
import com.huawei.wisesecurity.kfs.ha.statistic.EventStorage;
import com.huawei.wisesecurity.kfs.ha.statistic.TimeStorage;

import app.event.EventReporter;
import log.facade.KfsLogger;
import monitor.event.CallStatisticEvent;

public class CallFrequencyMonitor {
    public static final String TAG = "CallFrequencyMonitor";

    public final String serviceName;
    public final String version;
    public final Context context;

    public final TimeStorage timeStorage;
    public final EventStorage eventStorage;

    public CallFrequencyMonitor(String serviceName, String version, Context context) throws KfsException {
        this.serviceName = serviceName;
        this.version = version;
        this.context = context;

        eventStorage = new EventStorage(context);
        timeStorage = new TimeStorage(context);
    }

    private void reportEvents() throws KfsException {
        for (CallEvent event : eventStorage.c()) {
            // Every event in one pass gets the same start value from timeStorage.b(), and its own
            // stop time when stop() runs.
            CallStatisticEvent callStatisticEvent = new CallStatisticEvent()
                    .withService(serviceName)
                    .withVersion(version)
                    .withCaller(event.getCaller())
                    .withApiName(event.getApiName())
                    .withCallTimes(event.getCallTimes())
                    .start(timeStorage.b())
                    .stop();
            EventReporter.reportEvent(context, callStatisticEvent);
        }
    }

    /**
     * The call is handed to eventStorage before the check, so the current call counts toward it.
     * If reportEvents throws, eventStorage.b(), timeStorage.a() and the end log are skipped and
     * the exception propagates.
     */
    public void record(CallEvent callEvent) throws KfsException {
        // 1. 记录调用事件
        eventStorage.a(callEvent);

        // 2. 比对事件数和时间间隔
        if (eventStorage.d() || timeStorage.c()) {
            // 3. 上报事件
            KfsLogger.info(TAG, "start report call statistic events");
            reportEvents();

            // 4. 清除事件和时间缓存
            eventStorage.b();
            timeStorage.a();
            KfsLogger.info(TAG, "end report call statistic events");
        }
    }

    public void setEventLimit(int limit) {
        eventStorage.e(limit);
    }

    public void setTimeInterval(long interval) {
        timeStorage.d(interval);
    }
}
