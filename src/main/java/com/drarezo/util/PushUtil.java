package com.drarezo.util;

import android.content.Context;

import com.drarezo.base.annotation.McAspect;

/**
 * The actual push handling of these methods is supplied by the advice woven in for {@link McAspect}.
 */
public class PushUtil {
    /**
     * Empty body; any push setup comes only from the McAspect advice.
     */
    @McAspect
    public static void init(Context context) {
    }

    @McAspect
    public static void register(Context context) {
    }

    @McAspect
    public static void unregister(Context context) {
    }

    @McAspect
    public static void destroy(Context context) {

    }

    /**
     * 获取华为推送token
     */
    @McAspect
    public static String getHuaWeiToken(Context context) {
        // Without woven advice this body returns null, so callers must handle a missing token.
        return null;
    }
}
