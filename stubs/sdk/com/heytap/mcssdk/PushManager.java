// Stand-in for the OPPO (HeyTap) push SDK (not served by a registry). Registration needs OPPO's push
// service, present only on an OPPO phone (Build.MANUFACTURER) and with an app key and secret; else
// onRegister answers an error code, as the SDK does. Aliases and tags are kept in memory.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> aliases = new HashSet<>();
    private final Set<String> tags = new HashSet<>();
    private PushCallback callback;
    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback pushCallback) {
        callback = pushCallback;
        boolean ok = "oppo".equalsIgnoreCase(Build.MANUFACTURER) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        registerId = ok ? UUID.randomUUID().toString() : null;
        String id = registerId;
        main.post(() -> pushCallback.onRegister(ok ? 0 : -2, id));
    }

    public void unRegister() {
        registerId = null;
        PushCallback c = callback;
        if (c != null) {
            main.post(() -> c.onUnRegister(0));
        }
    }

    public void setAliases(List<String> list) {
        aliases.addAll(list);
    }

    public void unsetAlias(String alias) {
        aliases.remove(alias);
    }

    public void setTags(List<String> list) {
        tags.addAll(list);
    }

    public void unsetTags(List<String> list) {
        tags.removeAll(list);
    }
}
