package com.drarezo.util;

import android.content.Context;
import android.os.Environment;

/** Whether external storage can be used. */
public final class SDCardUtils {
    private SDCardUtils() {
    }

    public static boolean isSDCardEnableByEnvironment() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Mounted, and the app has an external files folder on it. */
    public static boolean isSDCardEnable(Context context) {
        return isSDCardEnableByEnvironment() && context.getExternalFilesDir(null) != null;
    }
}
