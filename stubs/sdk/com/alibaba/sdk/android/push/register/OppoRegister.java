// Stand-in for the Aliyun mobile push SDK (not served by a registry): the Oppo channel, which needs
// the vendor's push service on the phone; none is here, so nothing is registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class OppoRegister {
    private OppoRegister() {
    }

    public static boolean register(Context context, String appId, String appKey) {
        return false;
    }
}
