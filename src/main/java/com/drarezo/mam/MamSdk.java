/*
 * Static facade over MapSDK that keeps one shared Builder and the last non-null VersionInfo in
 * static fields. Most of its methods pass auth, rest client, feedback and download calls straight
 * through to MapSDK. Setup needs builder() to create and store a Builder, its chained setters to
 * fill it, and init() to push the values into MapSDK. restClient, sysClient, refresh and empId
 * read the stored builder, so calling them before builder() throws NullPointerException.
 */
package com.drarezo.mam;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.SysRestClient;

import com.liulishuo.filedownloader.BaseDownloadTask;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * @description 统一管理 MAP sdk
 */

public class MamSdk {

    public static final String IDENTIFIER_NATIVE_APP = "com.drarezo.native.app";
    public static final String IDENTIFIER_NATIVE_AD = "com.drarezo.native.ad";
    /**
     * Not matched by isNativeCard, which only accepts the app and ad identifiers.
     */
    public static final String IDENTIFIER_NATIVE_EMPTY = "com.drarezo.native.empty";
    /**
     * Replaced by every builder() call; shared by all static methods that read context or empId.
     */
    public static Builder builder;
    /**
     * Null until refreshAppVersion receives a non-null value.
     */
    public static VersionInfo versionInfo;

    /**
     * 获取 http 构造器
     *
     * @return Builder
     */
    public static OkHttpClient.Builder httpBuilder(Context context) {
        return MapSDK.getMamHttpBuilder(context);
    }

    public static Builder builder() {
        // A second call discards the earlier builder, including any empId stored by refresh.
        builder = new Builder();
        return builder;
    }

    public static void clearAuth() {
        MapSDK.clearAuth();
    }

    public static void clearAccessToken() {
        // Only the access token is cleared here; clearAuth leaves the reset to MapSDK as a whole.
        MapSDK.setAccessToken(null);
    }


    public static void refresh(String empId, String accessToken, String uid, String password) {
        // empId is held on the shared builder rather than in MapSDK, and empId() reads it back
        // from there.
        builder.empId = empId;
        MapSDK.setAccessToken(accessToken);
        MapSDK.setUid(uid);
        MapSDK.setPassword(password);
    }

    public static void refreshAppVersion(VersionInfo version) {
        // A null argument keeps the previous version, so appVersion may return stale data rather
        // than null.
        if (version != null) {
            versionInfo = version;
        }
    }

    public static Builder getBuilder() {
        return builder;
    }

    public static VersionInfo appVersion() {
        return versionInfo;
    }

    public static void refreshUid(String uid) {
        MapSDK.setUid(uid);
    }

    public static MapRestClient restClient() {
        // Uses the context given to Builder.context; it is null if that setter was never called.
        return MapSDK.provideMapRestClient(builder.context);
    }

    public static SysRestClient sysClient() {
        return MapSDK.provideSysRestClient(builder.context);
    }

    public static Observable<Result> addFeedback(String content, List<String> images) {
        return MapSDK.addFeedback(content, images);
    }

    public static boolean hasDownloadTask() {
        return MapSDK.hasDownloadTask();
    }

    public static void pauseDownloadTask() {
        MapSDK.pauseDownloadTask();
    }

    public static void resumeDownloadTask() {
        MapSDK.resumeDownloadTask();
    }

    public static void clearDownloadTask() {
        MapSDK.clearDownloadTask();
    }

    public static BaseDownloadTask getUpdateAppTask(String appId, String appVersion, String authKey) {
        return MapSDK.getUpdateAppTask(appId, appVersion, authKey);
    }

    public static long accessTokenUpdateTime() {
        return MapSDK.getAccessTokenUpdateTime();
    }

    public static String mamApi() {
        return MapSDK.getBaseUrl();
    }

    public static String empId() {
        return builder.empId;
    }

    public static boolean isNativeCard(String cardId) {
        // TextUtils.equals is null-safe, so a null cardId yields false.
        return TextUtils.equals(cardId, IDENTIFIER_NATIVE_AD) ||
                TextUtils.equals(cardId, IDENTIFIER_NATIVE_APP);
    }

    /**
     * Fields are public and unvalidated; null values are passed to MapSDK as they are.
     */
    public static class Builder {
        public String baseWs;
        public String defaultMamUrl;
        public String baseAppKey;
        public Context context;
        public boolean isDebug;
        public boolean autoUpdateAll;
        public String empId;

        public Builder() {

        }

        public Builder autoUpdateAll(boolean autoUpdateAll) {
            this.autoUpdateAll = autoUpdateAll;
            return this;
        }

        public Builder defaultMamUrl(String url) {
            this.defaultMamUrl = url;
            return this;
        }

        /**
         * Despite the method name, the value is stored as baseWs and only reaches MapSDK through
         * init.
         */
        public Builder mamApi(String url) {
            this.baseWs = url;
            return this;
        }

        public Builder appKey(String appKey) {
            this.baseAppKey = appKey;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The auto-update flag and default URL are set before attach, and init with baseWs runs
         * last. Calling it again reapplies all current field values.
         */
        public void init() {
            MapSDK.setAuto_update_all(this.autoUpdateAll);
            MapSDK.setDefault_mam_url(defaultMamUrl);
            MapSDK.attach(context, baseAppKey, isDebug);
            MapSDK.init(baseWs);
        }
    }
}
