// Stand-in for the Rangers data finder SDK's AppLog instance (not served). It keeps the user id, the
// header fields and the common parameters it is given, and hands each tracked event (with the user id
// and header) to the event sinks and to the device log; no collector is configured in this build,
// so nothing is sent.
package app.core;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bytedance.applog.Level;

import app.log.AppConfig;
import app.log.AppLogApi;
import app.log.DataTracker;
import app.log.EventSink;
import app.log.EventStatusListener;
import app.log.InitListener;
import app.log.JsonCallback;
import app.log.LevelParamsProvider;
import app.log.ParamsProvider;
import app.log.SendCallback;
import app.log.abtest.AbConfig;
import app.log.logging.LogListener;
import app.log.network.ResponseCallback;
import app.log.page.PageTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLogImpl implements AppLogApi {
    private static final String TAG = "AppLog";
    private static final String SDK_VERSION = "stand-in";

    private final CopyOnWriteArrayList<EventSink> sinks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<InitListener> initListeners = new CopyOnWriteArrayList<>();
    private final Set<String> blocked = new HashSet<>();
    private final Map<String, String> commonParams = new HashMap<>();
    private final String sessionId = UUID.randomUUID().toString();
    private JSONObject header = new JSONObject();
    private volatile String userId;
    private volatile boolean started;
    private volatile boolean eventEnabled = true;
    private String eventPrefix = "";
    private Context context;
    private AppConfig config;

    private synchronized JSONObject headerJson() {
        try {
            JSONObject copy = new JSONObject(header.toString());
            copy.put("user_unique_id", userId == null ? JSONObject.NULL : userId);
            copy.put("session_id", sessionId);
            return copy;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void merge(JSONObject target, JSONObject fields) {
        if (fields == null) {
            return;
        }
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(target, key, fields.opt(key));
        }
    }

    private synchronized void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        return json;
    }

    /** One tracked event: to each sink, and to the log with the user id and header. */
    private void record(String event, JSONObject params) {
        if (!eventEnabled || event == null || blocked.contains(event)) {
            return;
        }
        String name = eventPrefix + event;
        JSONObject record = new JSONObject();
        try {
            record.put("event", name);
            record.put("params", params == null ? new JSONObject() : params);
            record.put("header", headerJson());
        } catch (JSONException e) {
            return;
        }
        for (EventSink sink : sinks) {
            sink.onEvent(name, params);
        }
        Log.i(TAG, "event " + record);
    }

    @Override
    public void ignoreActivities(Class<?>... which) {
    }

    @Override
    public void setUserProperty(String key, String value) {
        put(header, key, value);
    }

    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public String getDeviceUniqueId() {
        return null;
    }

    @Override
    public void trackActivityWithParams(Activity activity, JSONObject params) {
    }

    @Override
    public void clearTag(Object tagObj) {
    }

    @Override
    public void trackEventJsonWithType(String event, JSONObject params, int type) {
        record(event, params);
    }

    @Override
    public void disableAutoTrackClasses(Class<?>... which) {
    }

    @Override
    public void setBaseUrl(String baseUrl) {
    }

    @Override
    public void setHeaderSnapshot(JSONObject snapshot) {
        merge(header, snapshot);
    }

    @Override
    public void addInitListener(InitListener l) {
        if (l != null) {
            initListeners.add(l);
        }
    }

    @Override
    public boolean isFirstLaunch() {
        return false;
    }

    @Override
    public void setRawHeader(JSONObject rawHeader) {
        merge(header, rawHeader);
    }

    @Override
    public <T> T getConfigValue(String key, T def) {
        return def;
    }

    @Override
    public void setTag(Object tagObj, String tag) {
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public void setPermissions(String[] permissionParams) {
    }

    @Override
    public <T> T getConfigValueAs(String key, T def, Class<T> type) {
        return def;
    }

    @Override
    public boolean isActivityIgnored(Class<?> which) {
        return false;
    }

    @Override
    public void addEventStatusListener(EventStatusListener eventStatusListener) {
    }

    @Override
    public void setSchemeUrl(String schemeUrl) {
    }

    @Override
    public boolean isEncryptionEnabled() {
        return false;
    }

    @Override
    public void setEventListener(EventListener eventListener) {
    }

    @Override
    public void trackActivityStart(Activity webView) {
    }

    @Override
    public boolean isActive() {
        return started;
    }

    @Override
    public void setPageTracker(PageTracker pageTracker) {
    }

    @Override
    public void setEncrypt(boolean encrypt) {
    }

    @Override
    public void setCommonParams(HashMap<String, Object> commonParams) {
        this.commonParams.clear();
        for (Map.Entry<String, Object> e : commonParams.entrySet()) {
            this.commonParams.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    @Override
    public void setLogLevel(int logLevel) {
    }

    @Override
    public void setUserAgent(String userAgent) {
    }

    @Override
    public void setDataTracker(DataTracker pageTrackerAndroid) {
    }

    @Override
    public void setApplicationContext(Context context) {
        this.context = context;
    }

    @Override
    public void setTagData(Object tagObj, JSONObject jsonObject) {
    }

    @Override
    public void setCommonHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            put(header, e.getKey(), e.getValue());
        }
    }

    @Override
    public void sendWithCallbackAsync(JSONObject sendLog, ResponseCallback responseCallback) {
    }

    @Override
    public ParamsProvider getParamsProvider() {
        return null;
    }

    @Override
    public void setLoggable(boolean flag) {
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void setUserNameLegacy(String nick) {
        put(header, "user_name", nick);
    }

    @Override
    public ConfigCallback getConfigCallback() {
        return null;
    }

    @Override
    public void setCustomValue(String key, Object value) {
        put(header, key, value);
    }

    @Override
    public boolean isViewTracked(View view) {
        return false;
    }

    @Override
    public String getAppKeyLegacy() {
        return null;
    }

    @Override
    public void setUserInfo(JSONObject userInfo) {
        merge(header, userInfo);
    }

    @Override
    public void setViewExtras(View view, JSONObject extraInfo) {
    }

    @Override
    public void initializeWithActivity(Context context, AppConfig appConfig, Activity activity) {
        initialize(context, appConfig);
    }

    @Override
    public String getChannel() {
        return config == null ? null : config.getChannel();
    }

    @Override
    public void initialize(Context context, AppConfig appConfig) {
        this.context = context.getApplicationContext();
        this.config = appConfig;
        started = true;
        for (InitListener l : initListeners) {
            l.onInit(new InitListener.InitResult(appConfig.getAppId()));
        }
    }

    @Override
    public void removeEventSink(EventSink eventSink) {
        sinks.remove(eventSink);
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public void trackEventLegacyJson(String event, JSONObject params, String nick, String className, String tag) {
        record(event, params);
    }

    @Override
    public String getVersionName() {
        return null;
    }

    @Override
    public void trackEventWithParams(String event, JSONObject params) {
        record(event, params);
    }

    @Override
    public void trackEventBundle(String event, Bundle extra) {
        record(event, toJson(extra));
    }

    @Override
    public void trackEventWithDurationJson(String event, String nick, String className, long duration, long extraVal, JSONObject jsonObject) {
        JSONObject params = jsonObject == null ? new JSONObject() : jsonObject;
        put(params, "duration", duration);
        record(event, params);
    }

    @Override
    public void setServerUrl(String url) {
    }

    @Override
    public void trackEventWithDuration(String event, String nick, String className, long duration, long extraVal) {
        JSONObject params = new JSONObject();
        put(params, "duration", duration);
        record(event, params);
    }

    @Override
    public void setHeaderSupplier(LevelParamsProvider paramsProvider) {
    }

    @Override
    public void removeSendCallback(SendCallback callback) {
    }

    @Override
    public void trackCustomEvent(String event) {
        record(event, null);
    }

    @Override
    public void setAccount(Account account) {
    }

    @Override
    public void clearCache() {
    }

    @Override
    public String getAppId() {
        return config == null ? null : config.getAppId();
    }

    @Override
    public void setViewIgnored(View view) {
    }

    @Override
    public void setAccountId(String accountId) {
        userId = accountId;
    }

    @Override
    public void setReportEnabled(boolean flag) {
        this.eventEnabled = flag;
    }

    @Override
    public void setAppContextHolder(Context context) {
        this.context = context;
    }

    @Override
    public void setSessionTimeoutValue(Long sessionTimeoutInMilli) {
    }

    @Override
    public void trackActivityOpen(Activity webView, int id) {
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public void flush() {
    }

    @Override
    public Map<String, String> getCommonParams() {
        return commonParams;
    }

    @Override
    public PageTracker getPageTrackerConfig() {
        return null;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public JSONObject getHeader() {
        return headerJson();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public Engine getEngine() {
        return null;
    }

    @Override
    public AppConfig getConfig() {
        return config;
    }

    @Override
    public JSONObject getViewPropertiesJson(View view) {
        return null;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void setSessionTimeout(long sessionTimeoutInMilli) {
    }

    @Override
    public void addJsonCallback(JsonCallback callback) {
    }

    @Override
    public void trackEventWithPayload(String event, JSONObject payload) {
        record(event, payload);
    }

    @Override
    public void addSendCallback(SendCallback callback) {
    }

    @Override
    public void setExtraHeaders(JSONObject headersExt) {
        merge(header, headersExt);
    }

    @Override
    public void trackEventLegacyBundle(String event, Bundle extra, String nick, String className, String tag) {
        record(event, toJson(extra));
    }

    @Override
    public boolean isNetworkReady() {
        return false;
    }

    @Override
    public void addEventSink(EventSink eventSink) {
        if (eventSink != null) {
            sinks.add(eventSink);
        }
    }

    @Override
    public void setLogListenerValue(LogListener logListener) {
    }

    @Override
    public boolean isEventEnabled() {
        return eventEnabled;
    }

    @Override
    public LogListener getLogListener() {
        return null;
    }

    @Override
    public void setEventPrefix(String eventPrefix) {
        this.eventPrefix = eventPrefix == null ? "" : eventPrefix;
    }

    @Override
    public void trackDialog(Dialog dialog, String name) {
    }

    @Override
    public void setDeviceInfo(JSONObject deviceInfo) {
        merge(header, deviceInfo);
    }

    @Override
    public void clearViewIgnored(View view) {
    }

    @Override
    public void setUploadEnabled(boolean alltime, String channel) {
    }

    @Override
    public String getInstallId() {
        return null;
    }

    @Override
    public void setEnableLog(boolean flag) {
    }

    @Override
    public void setCustomHeader(JSONObject header1) {
        merge(header, header1);
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void resetData() {
        synchronized (this) {
            header = new JSONObject();
        }
        userId = null;
    }

    @Override
    public void setEnvironment(String env) {
    }

    @Override
    public void removeInitListener(InitListener l) {
        initListeners.remove(l);
    }

    @Override
    public void setViewTag(View view, String fragmentName) {
    }

    @Override
    public void setParamsProvider(ParamsProvider provider) {
    }

    @Override
    public AbConfig getAbConfig() {
        return null;
    }

    @Override
    public void setViewProperties(View view, JSONObject jsonObject) {
    }

    @Override
    public void setPageName(String name) {
    }

    @Override
    public String getUserUuid() {
        return userId;
    }

    @Override
    public void setCommonParamsWithContext(Context context, Map<String, String> commonParams, boolean isForLog, Level level) {
    }

    @Override
    public void start() {
        started = context != null;
    }

    @Override
    public JSONObject getHeaderJson() {
        return headerJson();
    }

    @Override
    public void setBlockedEvents(List<String> eventNames, boolean isBlocking) {
        if (isBlocking) {
            blocked.addAll(eventNames);
        } else {
            blocked.removeAll(eventNames);
        }
    }

    @Override
    public JsonCallback getHeaderCallback() {
        return null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public void setAbTestContext(Context context) {
    }

    @Override
    public void removeEventStatusListener(EventStatusListener eventStatusListener) {
    }

    @Override
    public void fetchWithCallback(JSONObject sendLog, ResponseCallback responseCallback) {
    }

    @Override
    public void setLegacyProperty(String key, String value) {
        put(header, key, value);
    }

    @Override
    public void setConfigCallbackValue(ConfigCallback configCallback) {
    }

    @Override
    public void trackEventWithType(String event, Bundle params, int type) {
        record(event, toJson(params));
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String buildUrlWithContext(Context context, String baseUrl, boolean isForLog, Level level) {
        return null;
    }

    @Override
    public boolean isSdkReady() {
        return started;
    }

    /** Deep links are the SDK's remote routing, which the stand-in does not have: nothing opens. */
    @Override
    public void openDeepLink(Uri uri) {
    }
}
