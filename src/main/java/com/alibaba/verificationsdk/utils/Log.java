/*
 * Passes info and error messages to Android's logger only in debug builds; otherwise drops them
 * and returns 0.
 */
package com.alibaba.verificationsdk.utils;

import com.alibaba.verificationsdk.BuildConfig;

public class Log {

    public static int i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            return android.util.Log.i(tag, msg);
        }
        return 0;
    }

    public static int e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            return android.util.Log.e(tag, msg);
        }
        return 0;
    }
}
