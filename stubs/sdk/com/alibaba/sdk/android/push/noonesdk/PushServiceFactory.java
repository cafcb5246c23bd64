// Stand-in for the Aliyun mobile push SDK (not served by a registry). No push cloud is reachable:
// register gives the device an id of its own (kept in the app's preferences), the channel is on or
// off as the app turns it, aliases and tags are kept in memory. Callbacks come on the main thread,
// after the call returns, as the SDK's do.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PushServiceFactory {
    private static Service service;

    private PushServiceFactory() {
    }

    /** Once per application (a test host creates a new one for each test). */
    public static synchronized void init(Context context) {
        if (service == null || service.context != context.getApplicationContext()) {
            service = new Service(context.getApplicationContext());
        }
    }

    /** Throws when init has not run, as the SDK does. */
    public static synchronized CloudPushService getCloudPushService() {
        if (service == null) {
            throw new IllegalStateException("PushServiceFactory.init must be called first");
        }
        return service;
    }

    static final class Service implements CloudPushService {
        private final Context context;
        private final Set<String> aliases = new HashSet<>();
        private final Set<String> tags = new HashSet<>();
        private String deviceId;
        private boolean channelOn;

        Service(Context context) {
            this.context = context;
        }

        private SharedPreferences prefs() {
            return context.getSharedPreferences("alicloud_push_standin", Context.MODE_PRIVATE);
        }

        private void answer(CommonCallback callback, String error) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == null) {
                    callback.onSuccess("success");
                } else {
                    callback.onFailed("-1", error);
                }
            });
        }

        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void register(Context ctx, CommonCallback callback) {
            String id = prefs().getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString("deviceId", id).apply();
            }
            deviceId = id;
            answer(callback, null);
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            channelOn = deviceId != null;
            answer(callback, channelOn ? null : "not registered");
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            boolean wasOn = channelOn;
            channelOn = false;
            answer(callback, wasOn ? null : "channel is off");
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void addAlias(String alias, CommonCallback callback) {
            aliases.add(alias);
            answer(callback, null);
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            answer(callback, aliases.remove(alias) ? null : "no such alias");
        }

        @Override
        public void bindTag(int target, String[] tagArr, String alias, CommonCallback callback) {
            tags.addAll(Arrays.asList(tagArr));
            answer(callback, null);
        }

        @Override
        public void unbindTag(int target, String[] tagArr, String alias, CommonCallback callback) {
            tags.removeAll(Arrays.asList(tagArr));
            answer(callback, null);
        }
    }
}
