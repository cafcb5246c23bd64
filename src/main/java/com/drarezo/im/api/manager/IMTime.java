package com.drarezo.im.api.manager;

import com.drarezo.im.api.model.IMMessage;

/**
 * The server's clock as seen here: every live message carries the server's time, and the
 * difference to the local clock is kept so local timestamps (of messages being sent) match the
 * server's order.
 */
public final class IMTime {
    private static volatile long offset;
    private static volatile boolean fixed;

    private IMTime() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    /** Takes the server's time from a message that just came from the server. */
    public static void fix(IMMessage message) {
        if (message != null && message.getTimestamp() > 0) {
            offset = message.getTimestamp() - System.currentTimeMillis();
            fixed = true;
        }
    }

    public static boolean isFixed() {
        return fixed;
    }
}
