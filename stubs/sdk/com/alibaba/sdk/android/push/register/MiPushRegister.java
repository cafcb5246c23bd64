// Stand-in for the Aliyun mobile push SDK (not served by a registry): the Xiaomi channel, which needs
// MIUI's push service on the phone; none is here, so nothing is registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class MiPushRegister {
    private MiPushRegister() {
    }

    public static boolean register(Context context, String appId, String appKey) {
        return false;
    }

    public static void unregister(Context context) {
    }
}
