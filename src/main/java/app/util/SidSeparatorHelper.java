package app.util;

import com.drarezo.im.core.ImSidDelimiter;

/** The separator a one-to-one chat sid puts between its two user ids (see SidManager.getChatSid). */
public final class SidSeparatorHelper {
    private SidSeparatorHelper() {
    }

    public static String getSidSeparator() {
        return ImSidDelimiter.getDelimiter();
    }
}
