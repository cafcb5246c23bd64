/*
 * Measures how long each action step takes and logs a summary. markStart sets the reference time.
 * Each recordStep stores the time since the previous mark or step under its step id, then moves
 * the mark. logSummary writes those durations, plus the time since construction, through DebugLog.
 */
package q.a.a.a.a.util;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ActionTimer {

    public long lastMarkTime;

    public final long sdkStartTime;

    public final Map<Integer, String> actionNames = MapsKt.mapOf(
            new Pair(5, "正视镜头"),
            new Pair(1, "请眨下眼睛"),
            new Pair(2, "请摇摇头"),
            new Pair(3, "请点点头头"),
            new Pair(4, "请张张嘴")
    );

    public final Map<Integer, Long> durations = new LinkedHashMap<Integer, Long>();

    public final void markStart() {
        // elapsedRealtime is monotonic, so durations are not affected by wall-clock changes.
        lastMarkTime = SystemClock.elapsedRealtime();
    }

    public final void recordStep(int step) {
        final long currentTime = SystemClock.elapsedRealtime();
        // Example: markStart at 1000 ms, then recordStep(1) at 1800, stores 800 for step 1; a
        // later recordStep(2) at 2500 stores 700. Recording the same step again overwrites its
        // value. Without markStart, the first duration is measured from 0.
        durations.put(step, Long.valueOf(currentTime - lastMarkTime));
        lastMarkTime = currentTime;
    }

    public final void logSummary() {
        final StringBuilder builder = new StringBuilder("================动作活体耗时统计==================\r\n");
        // LinkedHashMap keeps insertion order, so lines appear in the order steps were first
        // recorded. An id missing from actionNames prints as null.
        for (Map.Entry<Integer, Long> item : durations.entrySet()) {
            builder.append("耗时统计-").append(actionNames.get(item.getKey())).append(":").append(item.getValue()).append("\r\n");
        }
        final long costSdk = SystemClock.elapsedRealtime() - sdkStartTime;
        builder.append("耗时统计-sdk总耗时：").append(costSdk).append("\r\n");
        builder.append("===================================================================");
        DebugLog.log("TimeCompute", builder.toString());
    }

    public ActionTimer() {
        sdkStartTime = SystemClock.elapsedRealtime();
    }
}
