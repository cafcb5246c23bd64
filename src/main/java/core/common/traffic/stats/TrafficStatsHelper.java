package core.common.traffic.stats;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Cumulative traffic since boot from TrafficStats: [0] bytes over the mobile network, [1] bytes over
 * Wi-Fi (every interface but mobile). A counter the device does not support (-1) counts as 0.
 */
public class TrafficStatsHelper {
    public static long[] getTrafficBytes(Context context) {
        long mobile = positive(TrafficStats.getMobileRxBytes()) + positive(TrafficStats.getMobileTxBytes());
        long total = positive(TrafficStats.getTotalRxBytes()) + positive(TrafficStats.getTotalTxBytes());
        return new long[]{mobile, Math.max(total - mobile, 0)};
    }

    private static long positive(long bytes) {
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
