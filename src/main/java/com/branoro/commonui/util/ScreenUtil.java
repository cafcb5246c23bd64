package com.branoro.commonui.util;

import android.content.Context;

/**
 * Converts between dp/sp and pixels, and reads the display width.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** dp to the nearest whole pixel count. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sp to the nearest whole pixel count (follows the user's font scale). */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
