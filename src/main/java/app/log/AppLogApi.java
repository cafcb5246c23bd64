/*
 * Contract for the logging engine that AppLog's static methods forward to; AppLog builds an
 * AppLogImpl as the instance. It gathers setup, event tracking, header and common-parameter
 * settings, view and page tagging, listener and callback registration, and identifier getters into
 * one interface. Members are not grouped by purpose. Some have no AppLog method and are reached
 * from the facade only through AppLog.getInstance().
 */
package app.log;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.Level;

import app.log.page.PageTracker;
import app.log.logging.LogListener;
import app.log.abtest.AbConfig;
import app.log.network.ResponseCallback;

import app.core.ConfigCallback;
import app.core.Engine;
import app.core.EventListener;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface AppLogApi {
    void ignoreActivities(Class<?>... which);

    @Deprecated
    void setUserProperty(String key, String value);

    boolean isReady();

    String getDeviceUniqueId();

    void trackActivityWithParams(Activity activity, JSONObject params);

    void clearTag(Object tagObj);

    void trackEventJsonWithType(@NonNull String event, @Nullable JSONObject params, int type);

    void disableAutoTrackClasses(Class<?>... which);

    void setBaseUrl(String baseUrl);

    void setHeaderSnapshot(JSONObject snapshot);

    @AnyThread
    void addInitListener(@Nullable InitListener l);

    boolean isFirstLaunch();

    void setRawHeader(JSONObject rawHeader);

    /**
     * Nullable result. getConfigValueAs below takes the expected Class as well.
     */
    @Nullable
    <T> T getConfigValue(String key, T def);

    void setTag(Object tagObj, String tag);

    int getVersionCode();

    void setPermissions(String[] permissionParams);

    <T> T getConfigValueAs(String key, T def, Class<T> type);

    boolean isActivityIgnored(Class<?> which);

    void addEventStatusListener(EventStatusListener eventStatusListener);

    void setSchemeUrl(String schemeUrl);

    boolean isEncryptionEnabled();

    /**
     * Takes the core EventListener type, separate from the EventSink and EventStatusListener
     * objects registered through the add methods.
     */
    void setEventListener(EventListener eventListener);

    void trackActivityStart(Activity webView);

    boolean isActive();

    void setPageTracker(PageTracker pageTracker);

    void setEncrypt(boolean encrypt);

    void setCommonParams(HashMap<String, Object> commonParams);

    void setLogLevel(int logLevel);

    void setUserAgent(String userAgent);

    void setDataTracker(DataTracker pageTrackerAndroid);

    /**
     * One of two context setters. AppLog.setAppContext reaches setAppContextHolder, not this one.
     */
    void setApplicationContext(Context context);

    void setTagData(Object tagObj, JSONObject jsonObject);

    void setCommonHeaders(Map<String, String> headers);

    void sendWithCallbackAsync(JSONObject sendLog, ResponseCallback responseCallback);

    ParamsProvider getParamsProvider();

    void setLoggable(boolean flag);

    boolean isStarted();

    @Deprecated
    void setUserNameLegacy(String nick);

    ConfigCallback getConfigCallback();

    void setCustomValue(String key, Object value);

    boolean isViewTracked(View view);

    @Deprecated
    String getAppKeyLegacy();

    void setUserInfo(JSONObject userInfo);

    void setViewExtras(View view, JSONObject extraInfo);

    void initializeWithActivity(@NonNull Context context, @NonNull AppConfig appConfig, Activity activity);

    String getChannel();

    void initialize(@NonNull Context context, @NonNull AppConfig appConfig);

    void removeEventSink(EventSink eventSink);

    String getAppName();

    @Deprecated
    void trackEventLegacyJson(@NonNull String event, @Nullable JSONObject params, @Nullable String nick, @Nullable String className, @NonNull String tag);

    String getVersionName();

    /**
     * AppLog.trackEventJson reaches this method, while AppLog.trackEventWithParams reaches
     * trackEventWithPayload.
     */
    void trackEventWithParams(@NonNull String event, @Nullable JSONObject params);

    void trackEventBundle(@NonNull String event, @Nullable Bundle extra);

    /**
     * The facade passes category, label, value and ext_value into nick, className, duration and
     * extraVal by position.
     */
    @Deprecated
    void trackEventWithDurationJson(@NonNull String event, @NonNull String nick, String className, long duration, long extraVal, JSONObject jsonObject);

    void setServerUrl(String url);

    @Deprecated
    void trackEventWithDuration(String event, String nick, String className, long duration, long extraVal);

    void setHeaderSupplier(LevelParamsProvider paramsProvider);

    void removeSendCallback(SendCallback callback);

    void trackCustomEvent(@NonNull String event);

    void setAccount(Account account);

    void clearCache();

    String getAppId();

    void setViewIgnored(View view);

    void setAccountId(String accountId);

    void setReportEnabled(boolean flag);

    void setAppContextHolder(Context context);

    /**
     * Boxed Long variant. AppLog.setSessionTimeout uses the primitive setSessionTimeout, so a null
     * value can only reach this one.
     */
    void setSessionTimeoutValue(Long sessionTimeoutInMilli);

    void trackActivityOpen(Activity webView, int id);

    String getUserAgent();

    void flush();

    Map<String, String> getCommonParams();

    PageTracker getPageTrackerConfig();

    String getSdkVersion();

    Context getContext();

    @Nullable
    JSONObject getHeader();

    String getSessionId();

    /**
     * Exposes the core Engine; no AppLog method forwards to it.
     */
    Engine getEngine();

    AppConfig getConfig();

    JSONObject getViewPropertiesJson(View view);

    boolean isDebugMode();

    /**
     * Declares four checked reflection exceptions, which AppLog.handleDeepLink rethrows unchanged.
     */
    void openDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException;

    void setSessionTimeout(long sessionTimeoutInMilli);

    /**
     * Has no matching remove method in this interface, unlike the sink, status-listener and
     * send-callback registrations.
     */
    void addJsonCallback(JsonCallback callback);

    /**
     * Reached by AppLog.trackEventWithParams.
     */
    void trackEventWithPayload(@NonNull String event, @Nullable JSONObject payload);

    void addSendCallback(SendCallback callback);

    void setExtraHeaders(JSONObject headersExt);

    @Deprecated
    void trackEventLegacyBundle(@NonNull String event, @Nullable Bundle extra, @Nullable String nick, @Nullable String className, @NonNull String tag);

    boolean isNetworkReady();

    void addEventSink(EventSink eventSink);

    void setLogListenerValue(LogListener logListener);

    boolean isEventEnabled();

    LogListener getLogListener();

    void setEventPrefix(String eventPrefix);

    void trackDialog(Dialog dialog, String name);

    void setDeviceInfo(JSONObject deviceInfo);

    void clearViewIgnored(View view);

    void setUploadEnabled(boolean alltime, String channel);

    String getInstallId();

    void setEnableLog(boolean flag);

    void setCustomHeader(JSONObject header);

    /**
     * Reached by AppLog.pauseSession.
     */
    void onActivityPause();

    void resetData();

    void setEnvironment(String env);

    void removeInitListener(@Nullable InitListener l);

    void setViewTag(View view, String fragmentName);

    void setParamsProvider(ParamsProvider provider);

    AbConfig getAbConfig();

    void setViewProperties(View view, JSONObject jsonObject);

    void setPageName(String name);

    String getUserUuid();

    /**
     * AppLog passes its withHead argument as isForLog, both here and in buildUrlWithContext.
     */
    void setCommonParamsWithContext(Context context, Map<String, String> commonParams, boolean isForLog, Level level);

    /**
     * Reached by AppLog.startSession.
     */
    void start();

    JSONObject getHeaderJson();

    void setBlockedEvents(List<String> eventNames, boolean isBlocking);

    JsonCallback getHeaderCallback();

    /**
     * Reached by AppLog.getUserUniqueId.
     */
    String getUserId();

    String getRegion();

    void setAbTestContext(Context context);

    void removeEventStatusListener(EventStatusListener eventStatusListener);

    /**
     * Reached by AppLog.sendWithCallback; sendWithCallbackAsync is a separate member.
     */
    void fetchWithCallback(JSONObject sendLog, ResponseCallback responseCallback);

    void setLegacyProperty(String key, String value);

    void setConfigCallbackValue(ConfigCallback configCallback);

    void trackEventWithType(@NonNull String event, @Nullable Bundle params, int type);

    String getDeviceId();

    String buildUrlWithContext(Context context, String baseUrl, boolean isForLog, Level level);

    boolean isSdkReady();
}
