/*
 * Static facade over one shared AppLogApi. The class builds an AppLogImpl when it is loaded, and
 * every other method here forwards its arguments to that instance and returns its result
 * unchanged, adding no checks of its own. The only logic is in the two initialize paths. They
 * share one flag under the AppLog.class lock, so the default instance is set up at most once, and
 * an empty tracking tag is replaced with "applog_stats" first. Several facade names differ from
 * the interface method they reach, and two of them cross over, so check the target call before
 * editing a method.
 */
package app.log;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.Level;

import app.log.page.PageTracker;
import app.log.logging.LogListener;
import app.log.abtest.AbConfig;
import app.log.network.ResponseCallback;

import app.core.AppLogImpl;
import app.core.ConfigCallback;
import app.core.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Final, so the facade cannot be subclassed to change how calls reach the shared instance.
 */
public final class AppLog {
    // AppLog instance singleton
    public static final AppLogApi api = createImpl();
    /**
     * Shared by initialize and initializeWithActivity: whichever runs first sets it, and a later
     * call of either one returns early. Within this class it is written only while holding the
     * AppLog.class lock. Volatile, so a read taken without the lock sees the latest write.
     */
    public static volatile boolean initialized;

    /**
     * The api field initializer calls this once. Any further call returns a separate AppLogImpl
     * that none of the static methods here use, so that object would have to be initialized and
     * driven directly.
     */
    public static AppLogApi createImpl() {
        return new AppLogImpl();
    }

    /**
     * The check and the write both happen under the class lock, so two threads racing here cannot
     * both reach api.initialize. The second thread finds the flag already true. For example,
     * initialize followed by initializeWithActivity makes the second call pass true to warnIfSet.
     */
    public static void initialize(@NonNull Context context, @NonNull AppConfig config) {
        synchronized (AppLog.class) {
            // The default instance may only be initialized once
            if (Preconditions.warnIfSet(initialized,
                    "Default AppLog is initialized, please create another instance by `AppLog.newInstance()`."))
                return;

            // The flag is set before delegating. If api.initialize throws, the flag stays true and
            // later calls of either initializer still stop at the check above.
            initialized = true;
            // TextUtils.isEmpty is true for both null and "", so either gets the default tag. The
            // default is written into the caller's own config object, which is then passed to api.
            if (TextUtils.isEmpty(config.getTrackingTag()))
                config.setTrackingTag("applog_stats");
            api.initialize(context, config);
        }
    }

    /**
     * Same guard, flag and tag default as initialize. The Activity goes to api as given and is not
     * examined here.
     */
    public static void initializeWithActivity(@NonNull Context context, @NonNull AppConfig config, Activity activity) {
        synchronized (AppLog.class) {
            if (Preconditions.warnIfSet(initialized,
                    "Default AppLog is initialized, please create another instance by `new AppLogInstance()`."))
                return;

            initialized = true;
            if (TextUtils.isEmpty(config.getTrackingTag()))
                config.setTrackingTag("applog_stats");
            api.initializeWithActivity(context, config, activity);
        }
    }

    public static boolean isStarted() {
        return api.isStarted();
    }

    public static AppConfig getConfig() {
        return api.getConfig();
    }

    public static boolean isReady() {
        return api.isReady();
    }

    public static void setEventPrefix(String prefix) {
        api.setEventPrefix(prefix);
    }

    public static void setDeviceInfo(JSONObject deviceInfo) {
        api.setDeviceInfo(deviceInfo);
    }

    public static void setExtraHeaders(JSONObject headers) {
        api.setExtraHeaders(headers);
    }

    /**
     * Annotated as possibly null. getHeaderJson carries no such annotation and reaches a different
     * api method.
     */
    @Nullable
    public static JSONObject getHeader() {
        return api.getHeader();
    }

    public static JSONObject getHeaderJson() {
        return api.getHeaderJson();
    }

    public static void setHeaderSupplier(LevelParamsProvider provider) {
        api.setHeaderSupplier(provider);
    }

    public static JsonCallback getHeaderCallback() {
        return api.getHeaderCallback();
    }

    public static void setPageTracker(PageTracker pv) {
        api.setPageTracker(pv);
    }

    public static void setPageName(String name) {
        api.setPageName(name);
    }

    /**
     * The facade adds no default handling: whether defValue comes back for a missing key is
     * decided by api, and callers must allow for a null result.
     */
    @Nullable
    public static <T> T getConfigValue(String key, T defValue) {
        return api.getConfigValue(key, defValue);
    }

    public static <T> T getConfigValueAs(String key, T defValue, Class<T> clazz) {
        return api.getConfigValueAs(key, defValue, clazz);
    }

    public static String getChannel() {
        return api.getChannel();
    }

    public static String getVersionName() {
        return api.getVersionName();
    }

    public static String getRegion() {
        return api.getRegion();
    }

    @Deprecated
    public static String getLegacyAppKey() {
        return api.getAppKeyLegacy();
    }

    /**
     * Reaches api.start(), not a method named after sessions.
     */
    public static void startSession() {
        api.start();
    }

    /**
     * Reaches api.onActivityPause().
     */
    public static void pauseSession() {
        api.onActivityPause();
    }

    /**
     * Reaches setAppContextHolder, not the setApplicationContext method that AppLogApi also
     * declares.
     */
    public static void setAppContext(Context context) {
        api.setAppContextHolder(context);
    }

    public static Context getContext() {
        return api.getContext();
    }

    public static void setLegacyProperty(String key, String value) {
        api.setLegacyProperty(key, value);
    }

    public static String getDeviceId() {
        return api.getDeviceId();
    }

    public static String getInstallId() {
        return api.getInstallId();
    }

    public static String getDeviceUniqueId() {
        return api.getDeviceUniqueId();
    }

    public static String getSessionId() {
        return api.getSessionId();
    }

    /**
     * Reaches api.getUserId().
     */
    public static String getUserUniqueId() {
        return api.getUserId();
    }

    public static String getUserUuid() {
        return api.getUserUuid();
    }

    public static void setAccountId(String uid) {
        api.setAccountId(uid);
    }

    @Deprecated
    public static void setUserNameLegacy(String name) {
        api.setUserNameLegacy(name);
    }

    public static void setBaseUrl(String baseUrl) {
        api.setBaseUrl(baseUrl);
    }

    public static void trackCustomEvent(@NonNull String event) {
        api.trackCustomEvent(event);
    }

    public static void trackEventBundle(@NonNull String event, @Nullable Bundle bundle) {
        api.trackEventBundle(event, bundle);
    }

    /**
     * Despite its name, this reaches api.trackEventWithParams. AppLog.trackEventWithParams reaches
     * api.trackEventWithPayload instead, so the two facade methods are not interchangeable
     * targets.
     */
    public static void trackEventJson(@NonNull String event, @Nullable JSONObject json) {
        api.trackEventWithParams(event, json);
    }

    @AnyThread
    public static void addInitListener(@Nullable InitListener l) {
        api.addInitListener(l);
    }

    public static void removeInitListener(@Nullable InitListener l) {
        api.removeInitListener(l);
    }

    public static void trackActivityOpen(Activity activity, int id) {
        api.trackActivityOpen(activity, id);
    }

    public static void trackActivityStart(Activity webView) {
        api.trackActivityStart(webView);
    }

    public static void trackActivityWithParams(Activity activity, JSONObject params) {
        api.trackActivityWithParams(activity, params);
    }

    public static void setCustomHeader(JSONObject jsonObject) {
        api.setCustomHeader(jsonObject);
    }

    /**
     * Takes a HashMap of Object values, while getCommonParams returns String values. No conversion
     * happens here; both shapes belong to api.
     */
    public static void setCommonParams(HashMap<String, Object> common) {
        api.setCommonParams(common);
    }

    public static Map<String, String> getCommonParams() {
        return api.getCommonParams();
    }

    /**
     * Reaches api.setCommonHeaders.
     */
    public static void setHeaderParams(Map<String, String> headers) {
        api.setCommonHeaders(headers);
    }

    public static void setViewIgnored(View view) {
        api.setViewIgnored(view);
    }

    public static void clearViewIgnored(View view) {
        api.clearViewIgnored(view);
    }

    public static void setViewProperties(View view, JSONObject jsonObject) {
        api.setViewProperties(view, jsonObject);
    }

    /**
     * Reaches api.getViewPropertiesJson.
     */
    public static JSONObject getViewProperties(View view) {
        return api.getViewPropertiesJson(view);
    }

    public static void setViewExtras(View view, JSONObject extra) {
        api.setViewExtras(view, extra);
    }

    public static boolean isViewTracked(View view) {
        return api.isViewTracked(view);
    }

    public static void setViewTag(View view, String tag) {
        api.setViewTag(view, tag);
    }

    /**
     * Reaches api.fetchWithCallback. sendWithCallbackAsync below reaches the separate
     * api.sendWithCallbackAsync.
     */
    public static void sendWithCallback(JSONObject params, ResponseCallback callback) {
        api.fetchWithCallback(params, callback);
    }

    public static void sendWithCallbackAsync(JSONObject params, ResponseCallback callback) {
        api.sendWithCallbackAsync(params, callback);
    }

    public static void flush() {
        api.flush();
    }

    public static void setLoggable(boolean flag) {
        api.setLoggable(flag);
    }

    public static String getSdkVersion() {
        return api.getSdkVersion();
    }

    public static void setEnableLog(boolean enabled) {
        api.setEnableLog(enabled);
    }

    public static void setAccount(Account account) {
        api.setAccount(account);
    }

    /**
     * Arguments are passed by position, so category, label, value and ext_value arrive in the
     * interface parameters named nick, className, duration and extraVal. Renaming parameters on
     * either side does not change which value goes where.
     */
    public static void trackEventWithDurationJson(
            final @NonNull String event,
            final @NonNull String category,
            final String label,
            final long value,
            final long ext_value,
            final JSONObject extra
    ) {
        api.trackEventWithDurationJson(event, category, label, value, ext_value, extra);
    }

    @Deprecated
    public static void trackEventWithDuration(final String event, final String category,
                                              final String label, final long value,
                                              final long extValue) {
        api.trackEventWithDuration(event, category, label, value, extValue);
    }

    public static void trackDialog(Dialog dialog, String nick) {
        api.trackDialog(dialog, nick);
    }

    /**
     * Reaches api.trackEventWithPayload, not api.trackEventWithParams.
     */
    public static void trackEventWithParams(@NonNull String event, @Nullable JSONObject extra) {
        api.trackEventWithPayload(event, extra);
    }

    @Deprecated
    public static void trackEventLegacyJson(@NonNull String event, @Nullable JSONObject extra, @Nullable String nick, @Nullable String className, @NonNull String tag) {
        api.trackEventLegacyJson(event, extra, nick, className, tag);
    }

    @Deprecated
    public static void trackEventLegacyBundle(@NonNull String event, @Nullable Bundle extra, @Nullable String nick, @Nullable String className, @NonNull String tag) {
        api.trackEventLegacyBundle(event, extra, nick, className, tag);
    }

    @Deprecated
    public static void setUserProperty(String key, String value) {
        api.setUserProperty(key, value);
    }

    /**
     * Reaches api.setUserInfo.
     */
    public static void setUserInfoData(JSONObject jsonObject) {
        api.setUserInfo(jsonObject);
    }

    public static void ignoreActivities(Class<?>... classes) {
        api.ignoreActivities(classes);
    }

    public static void disableAutoTrackClasses(Class<?>... classes) {
        api.disableAutoTrackClasses(classes);
    }

    public static boolean isActivityIgnored(Class<?> activity) {
        return api.isActivityIgnored(activity);
    }

    /**
     * Reaches setLogListenerValue. The matching getLogListener is declared on AppLogApi but is not
     * forwarded here.
     */
    public static void setLogListener(LogListener listener) {
        api.setLogListenerValue(listener);
    }

    public static void setBlockedEvents(List<String> events, boolean isBlocking) {
        api.setBlockedEvents(events, isBlocking);
    }

    public static void setCustomValue(String key, Object value) {
        api.setCustomValue(key, value);
    }

    public static void setTag(Object context, String tag) {
        api.setTag(context, tag);
    }

    public static void clearTag(Object context) {
        api.clearTag(context);
    }

    public static void setTagData(Object view, JSONObject extraInfo) {
        api.setTagData(view, extraInfo);
    }

    public static String getAppId() {
        return api.getAppId();
    }

    public static void setUploadEnabled(boolean alltime, String channel) {
        api.setUploadEnabled(alltime, channel);
    }

    public static void setServerUrl(String url) {
        api.setServerUrl(url);
    }

    public static void setSchemeUrl(String schemeUrl) {
        api.setSchemeUrl(schemeUrl);
    }

    /**
     * The four checked reflection exceptions declared by openDeepLink pass straight through, so
     * callers must catch or declare them.
     */
    public static void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        api.openDeepLink(uri);
    }

    /**
     * Uses the primitive-long setSessionTimeout. The boxed setSessionTimeoutValue(Long) on
     * AppLogApi is not reached from here.
     */
    public static void setSessionTimeout(long sessionTimeoutInMilli) {
        api.setSessionTimeout(sessionTimeoutInMilli);
    }

    public static void resetData() {
        api.resetData();
    }

    public static void setReportEnabled(boolean flag) {
        api.setReportEnabled(flag);
    }

    public static AbConfig getAbConfig() {
        return api.getAbConfig();
    }

    public static void setAbTestContext(Context context) {
        api.setAbTestContext(context);
    }

    public static void setEncrypt(boolean encrypt) {
        api.setEncrypt(encrypt);
    }

    public static boolean isNetworkReady() {
        return api.isNetworkReady();
    }

    public static boolean isEncryptionEnabled() {
        return api.isEncryptionEnabled();
    }

    public static boolean isSdkReady() {
        return api.isSdkReady();
    }

    public static boolean isFirstLaunch() {
        return api.isFirstLaunch();
    }

    public static void setHeaderSnapshot(JSONObject extra) {
        api.setHeaderSnapshot(extra);
    }

    public static void setEnvironment(String env) {
        api.setEnvironment(env);
    }

    public static boolean isActive() {
        return api.isActive();
    }

    public static String getUserAgent() {
        return api.getUserAgent();
    }

    public static void setUserAgent(String userAgent) {
        api.setUserAgent(userAgent);
    }

    public static void setRawHeader(JSONObject rawHeader) {
        api.setRawHeader(rawHeader);
    }

    public static void clearCache() {
        api.clearCache();
    }

    public static void addEventSink(EventSink eventSink) {
        api.addEventSink(eventSink);
    }

    public static void removeEventSink(EventSink eventSink) {
        api.removeEventSink(eventSink);
    }

    public static void addEventStatusListener(EventStatusListener eventStatusListener) {
        api.addEventStatusListener(eventStatusListener);
    }

    public static void removeEventStatusListener(EventStatusListener eventStatusListener) {
        api.removeEventStatusListener(eventStatusListener);
    }

    public static void addSendCallback(SendCallback sendCallback) {
        api.addSendCallback(sendCallback);
    }

    public static void removeSendCallback(SendCallback sendCallback) {
        api.removeSendCallback(sendCallback);
    }

    public static void addJsonCallback(JsonCallback sendCallback) {
        api.addJsonCallback(sendCallback);
    }

    public static boolean isEventEnabled() {
        return api.isEventEnabled();
    }

    public static void setParamsProvider(ParamsProvider provider) {
        api.setParamsProvider(provider);
    }

    public static ParamsProvider getParamsProvider() {
        return api.getParamsProvider();
    }

    /**
     * Reaches api.setConfigCallbackValue.
     */
    public static void setConfigCallback(ConfigCallback c) {
        api.setConfigCallbackValue(c);
    }

    public static ConfigCallback getConfigCallback() {
        return api.getConfigCallback();
    }

    /**
     * withHead goes into the interface parameter named isForLog; setCommonParamsWithContext below
     * does the same.
     */
    public static String buildUrl(Context ctx, String host, boolean withHead, Level level) {
        return api.buildUrlWithContext(ctx, host, withHead, level);
    }

    public static void setCommonParamsWithContext(Context ctx, Map<String, String> common, boolean withHead, Level level) {
        api.setCommonParamsWithContext(ctx, common, withHead, level);
    }

    public static void setDataTracker(DataTracker pageTrackerAndroid) {
        api.setDataTracker(pageTrackerAndroid);
    }

    public static void trackEventWithType(@NonNull String event, @Nullable Bundle params, int type) {
        api.trackEventWithType(event, params, type);
    }

    public static void trackEventJsonWithType(@NonNull String event, @Nullable JSONObject params, int type) {
        api.trackEventJsonWithType(event, params, type);
    }

    /**
     * Returns the same object every static method uses. Through it, callers reach AppLogApi
     * members that have no facade method, such as getVersionCode, setPermissions, getEngine,
     * setEventListener, setLogLevel and isDebugMode.
     */
    public static AppLogApi getInstance() {
        return api;
    }
}
