package com.branoro.agent.common.utils;

public class ServerTimeUtil {

    /**
     * Offset in ms from local clock to server clock; stays 0 until a non-zero server time is set,
     * so getServerTime then returns local time.
     */
    public static long time = 0;

    public static long getServerTime() {
        return System.currentTimeMillis() + time;
    }

    public static void setServerTime(Long time) {
        // Null or 0 leaves the previous offset in place.
        if (time == null || time == 0) {
            return;
        }
        // offset to add to local time to get server time
        ServerTimeUtil.time = time - System.currentTimeMillis();
    }

    /**
     * Adds the offset to a caller-supplied local timestamp instead of the current clock.
     */
    public static long getServerTime(long timestamp) {
        return time + timestamp;
    }
}
