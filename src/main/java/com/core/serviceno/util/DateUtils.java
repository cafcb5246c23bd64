package com.core.serviceno.util;

import android.content.Context;

import com.drarezo.util.TimeUtil;

/** Times shown in the service-number chat, in the form the IM chat shows them. */
public final class DateUtils {
    private DateUtils() {
    }

    public static String formatTime(Context context, long millis) {
        return TimeUtil.transformMessageTime(context, millis);
    }
}
