/*
 * Reports whether the calling thread is the one running the main Looper.
 */
package com.branoro.agent.common.utils;

import android.os.Looper;

/*全局线程管理工具类*/
public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
