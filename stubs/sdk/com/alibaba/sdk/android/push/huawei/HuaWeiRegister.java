// Stand-in for the Aliyun mobile push SDK (not served by a registry): the Huawei channel, which needs
// HMS Core on the phone; none is here, so nothing is registered.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static boolean register(Application application) {
        return false;
    }
}
