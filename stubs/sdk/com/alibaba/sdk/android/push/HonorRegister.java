// Stand-in for the Aliyun mobile push SDK (not served by a registry): the Honor channel, which needs
// Honor's push service on the phone; none is here, so nothing is registered.
package com.alibaba.sdk.android.push;

import android.app.Application;

public final class HonorRegister {
    private HonorRegister() {
    }

    public static void registerBundle(Application application, boolean bundle) {
    }
}
