package com.branoro.agent.common.utils;

import android.os.Environment;

/** Whether shared (external) storage is mounted. */
public class SDCardUtils {
    public static boolean isSDCardEnableByEnvironment() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
