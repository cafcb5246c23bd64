/*
 * Caches one CallFrequencyMonitor per service and version under a class-level lock, and updates
 * the global reporter and log sink on every lookup.
 */
package monitor.frequency;

import android.content.Context;

import com.huawei.wisesecurity.kfs.exception.KfsException;

import app.event.EventReporter;
import app.event.Reporter;
import log.facade.KfsLogger;
import log.facade.LogSink;

import java.util.HashMap;
import java.util.Map;

public class MonitorRegistry {
    public static final Map<String, CallFrequencyMonitor> monitors = new HashMap<>();

    public static CallFrequencyMonitor getMonitor(
            String serviceName, String version, Reporter reporter, LogSink logSink, Context context)
            throws KfsException {
        synchronized (CallFrequencyMonitor.class) {
            EventReporter.setInstance(reporter);
            KfsLogger.setSink(logSink);

            // The two strings are joined with no separator, so ("ab", "1") and ("a", "b1") share
            // the key "ab1". An existing monitor keeps the context it was first built with.
            String key = serviceName + version;
            if (!monitors.containsKey(key)) {
                // If construction throws, nothing is stored.
                CallFrequencyMonitor monitor = new CallFrequencyMonitor(serviceName, version, context);
                monitors.put(key, monitor);
                return monitor;
            }
            return monitors.get(key);
        }
    }
}
