// Stand-in for the Aliyun mobile push SDK (not served by a registry): the vivo channel, which needs
// vivo's push service on the phone; none is here, so nothing is registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class VivoRegister {
    private VivoRegister() {
    }

    public static boolean register(Context context) {
        return false;
    }

    public static void unregister() {
    }
}
