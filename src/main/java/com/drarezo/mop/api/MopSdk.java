/*
 * Sends app action reports through one shared instance created by init. It forwards lifecycle,
 * login, logout, install, custom and H5 events to an AppActionReporter, which queues or saves the
 * built messages. Calls must run in order: getInstance throws before init, and setup stores the
 * MopFetcher that supplies account and employee ids. setup also starts an upload thread and
 * creates a Handler on its looper. onLogout clears the fetcher, so setup must run again before the
 * next install report. The first-login flag and the last reported version code live in the default
 * preferences.
 */
package com.drarezo.mop.api;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.model.AppActionMsg;
import com.drarezo.mop.api.model.CustomActionMsg;
import com.drarezo.mop.api.model.H5ActionMsg;
import com.branoro.commonui.util.DeviceUtils;

import app.lifecycle.AppHost;
import app.lifecycle.AppLifecycleCallbacks;
import app.mop.report.ActionUploadThread;
import app.mop.report.AppActionReporter;
import app.prefs.McPreferencesKt;

/**
 * Mop SDK，关于启动、打开、退出及自定义行为的上报
 */
@Keep
public class MopSdk implements AppLifecycleCallbacks {
    /**
     * volatile so that the double-checked locking in init hands other threads a fully built
     * instance.
     */
    public static volatile MopSdk INSTANCE;

    public AppActionReporter impl;

    public static MopSdk getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Must invoke init method before");
        }
        return INSTANCE;
    }

    public static void init(@NonNull AppHost context, @NonNull String appKey, @NonNull String channel) {
        // After the first successful call, later calls are ignored, even with a different appKey
        // or channel.
        if (INSTANCE == null) {
            synchronized (MopSdk.class) {
                if (INSTANCE == null) {
                    MopSdk sdk = new MopSdk();
                    // impl is assigned before INSTANCE is published, so other threads never see
                    // an instance whose impl is still null.
                    sdk.impl = new AppActionReporter(context, appKey, channel);
                    INSTANCE = sdk;
                }
            }
        }
    }

    @Override
    public void onAppBackground(long timestamp) {
        impl.onAppBackground(timestamp);
    }

    @Override
    public void onAppForeground(@NonNull String activity, long timestamp) {
        impl.onAppForeground(activity, timestamp);
    }

    @Override
    public void onAppStartup() {
        impl.onAppStartup();
    }

    /**
     * 登录账户后的上报，在其之前务必调用{@link MopSdk#setup(MopFetcher)}接口
     */
    public void onLogin() {
        AppActionReporter impl = this.impl;
        // Defaults to true when nothing is stored, so the first login on the device is reported as
        // a new user.
        boolean isNewUser = McPreferencesKt.getDefaultPrefs().getBoolean("isNewUser", true);
        impl.enqueueAction(new AppActionMsg.Builder("login").withAppName(impl.getAppName()).withAppVersion(impl.getVersionName()).withAppkey(impl.appKey)
                .withEmpId(impl.fetchEmpId()).withUserAccount(impl.fetchUserAccount()).withNewUser(isNewUser).build());
        // The flag is cleared only after the message is queued, so only the first login reports
        // isNewUser as true.
        if (isNewUser) {
            McPreferencesKt.getDefaultPrefs().putBoolean("isNewUser", false);
        }
    }

    /**
     * 注销或退出账户后的上报
     */
    public void onLogout() {
        AppActionReporter impl = this.impl;
        impl.enqueueAction(new AppActionMsg.Builder("logout").withAppName(impl.getAppName()).withAppVersion(impl.getVersionName()).withAppkey(impl.appKey)
                .withEmpId(impl.fetchEmpId()).withUserAccount(impl.fetchUserAccount()).build());
        // The fetcher is cleared only after the logout message is built, so that message still
        // carries the departing account.
        impl.fetcher = null;
    }

    /**
     * 首次安装及升级后的上报，在其之前务必调用{@link MopSdk#setup(MopFetcher)}接口
     */
    public void onInstall() {
        AppActionReporter impl = this.impl;
        // Without package info or a fetcher nothing is sent and appVersion is not stored, so the
        // check runs again on the next call.
        if (impl.getPackageInfo() != null && impl.fetcher != null) {
            AppActionMsg.Builder builder;
            // No stored appVersion means no install has been reported yet. Example: the first run
            // sends install and stores code 42. A later run with 42 returns early, and one with 43
            // sends update and stores 43.
            if (!McPreferencesKt.getDefaultPrefs().contains("appVersion")) {
                // The install message reads the app name from the label resource and the version
                // name straight from the package info.
                builder = new AppActionMsg.Builder("install").withAppkey(impl.appKey)
                        .withAppName(impl.context.getString(impl.getPackageInfo().applicationInfo.labelRes))
                        .withAppVersion(impl.getPackageInfo().versionName);
            } else {
                // Same version as the last report: nothing to send
                if (impl.getVersionCode(impl.getPackageInfo()) == McPreferencesKt.getDefaultPrefs().getLong("appVersion", 0L)) {
                    return;
                }
                builder = new AppActionMsg.Builder("update").withAppName(impl.getAppName()).withAppVersion(impl.getVersionName())
                        .withAppkey(impl.appKey);
            }
            // Both branches add the Android ID and employee id; the user account is not added
            // here.
            impl.enqueueAction(builder.withDeviceUuid(DeviceUtils.getAndroidID(impl.context)).withEmpId(impl.fetchEmpId()).build());
            // Stored only after the message is queued, and only in this branch.
            McPreferencesKt.getDefaultPrefs().putLong("appVersion", impl.getVersionCode(impl.getPackageInfo()));
        }
    }

    /**
     * 自定义行为上报
     */
    public void onCustomReport(@NonNull String json) {
        AppActionReporter impl = this.impl;
        try {
            // Parse failures, non-object JSON or a non-string topic throw and are logged by the
            // catch below; input without a topic is dropped with nothing logged.
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            if (jsonObject.has("topic")) {
                String topic = jsonObject.get("topic").getAsString();
                // Only user_custom_action is rebuilt, stamped with the ids, appkey and app name,
                // then serialized again; other topics are saved with the caller's json unchanged.
                if ("user_custom_action".equals(topic)) {
                    CustomActionMsg msg = impl.gson.fromJson(jsonObject, CustomActionMsg.class);
                    msg.setEmpId(impl.fetchEmpId());
                    msg.setUserAccount(impl.fetchUserAccount());
                    msg.setAppkey(impl.appKey);
                    msg.setAppName(impl.getAppName());
                    String msgJson = impl.gson.toJson(msg);
                    // Saved under the topic read back from the message object, not the topic
                    // variable above.
                    impl.saveAction(msg.getTopic(), msgJson);
                } else {
                    impl.saveAction(topic, json);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * H5行为上报
     */
    public void onH5Report(@NonNull H5ActionMsg.Builder builder) {
        AppActionReporter impl = this.impl;
        // The caller's builder is completed with the app name, appkey and ids before building; no
        // app version is added here.
        impl.enqueueAction(builder.withAppName(impl.getAppName()).withAppkey(impl.appKey).withEmpId(impl.fetchEmpId())
                .withUserAccount(impl.fetchUserAccount()).build());
    }

    /**
     * 初始化
     */
    public void setup(MopFetcher fetcher) {
        AppActionReporter impl = this.impl;
        // Replaces any earlier fetcher, even when the upload thread is already running.
        impl.fetcher = fetcher;
        HandlerThread uploadThread = impl.uploadThread;
        // Start the upload thread only if it is not running yet
        if (uploadThread == null || uploadThread.getLooper() == null) {
            (impl.uploadThread = new ActionUploadThread(impl)).start();
            // getLooper waits until the started thread has prepared its looper, so start must come
            // before this line.
            impl.handler = new Handler(impl.uploadThread.getLooper());
        }
    }

}
