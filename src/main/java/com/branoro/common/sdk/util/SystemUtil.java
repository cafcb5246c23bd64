package com.branoro.common.sdk.util;

import android.app.Activity;

import com.drarezo.util.KeyboardUtils;

/** Device helpers of the common SDK. */
public final class SystemUtil {
    private SystemUtil() {
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
