/*
 * Records app foreground and background events as JSON in a preferences store and supplies the
 * identity values that ActionUploadThread stamps onto each record. The constructor registers this
 * object for the host's lifecycle callbacks and initialises preferences support. Each event builds
 * an AppActionMsg with app name, version, app key, emp id and user account, plus the duration for
 * background events. The message is serialised with Gson and stored under a key made of its topic
 * and the current time. Identity lookups delegate to fetcher and fall back to "unknown", or to
 * null for the device id, when no fetcher is set.
 */
package app.mop.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.model.AbsActionMsg;
import com.drarezo.mop.api.model.AppActionMsg;
import com.drarezo.util.McPreferences;

import app.lifecycle.AppHost;
import app.lifecycle.AppLifecycleCallbacks;
import app.prefs.McPreferencesKt;

public class AppActionReporter implements AppLifecycleCallbacks, MopFetcher {
    public Context context;
    public McPreferences preferences;
    /**
     * Also used by ActionUploadThread as its base URL.
     */
    public String key;
    public final String appKey;
    public Gson gson;
    public ActionUploadThread uploadThread;
    public MopFetcher fetcher;
    public Handler handler;

    public AppActionReporter(AppHost host, String key, String appkey) {
        this.context = host.getApplicationContext();
        this.key = key;
        this.appKey = appkey;
        host.registerMcAppCallbacks(this);
        McPreferencesKt.init(host.getApplicationContext());
        gson = new Gson();
    }

    /**
     * On API 28 (P) and above the long version code is read; below that, the int field is used.
     */
    public final long getVersionCode(@NonNull PackageInfo packageInfo) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
            : packageInfo.versionCode;
    }

    @Override public void onAppStartup() {
    }

    @Override public void onAppForeground(@NonNull String appId, long millis) {
        AppActionMsg msg = new AppActionMsg.Builder("startup").withAppName(getAppName()).withAppVersion(getVersionName()).withAppkey(appKey).withEmpId(fetchEmpId()).withUserAccount(fetchUserAccount()).build();
        enqueueAction(msg);
    }

    public final String getAppName() {
        return getPackageInfo() == null ? null
            : context.getString(getPackageInfo().applicationInfo.labelRes);
    }

    public final void enqueueAction(AbsActionMsg msg) {
        String json = gson.toJson(msg);
        saveAction(msg.getTopic(), json);
    }

    /**
     * The key is the topic plus the current millis, so topic "startup" at 1234 becomes
     * "startup1234". Two actions with the same topic in the same millisecond share a key, and the
     * later one overwrites the earlier. If storing fails, the error is only logged and the action
     * is lost.
     */
    public final void saveAction(String topic, String json) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            getPreferences().putString(topic + currentTimeMillis, json);
            // The empty message is sent only when a handler has been assigned.
            if (this.handler != null) {
                this.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Nullable
    public final PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    @Override public void onAppBackground(long millis) {
        AppActionMsg msg = new AppActionMsg.Builder("background").withAppName(getAppName()).withAppVersion(getVersionName()).withAppkey(appKey).withDuration(millis).withEmpId(fetchEmpId()).withUserAccount(fetchUserAccount()).build();
        saveAction(msg.getTopic(), gson.toJson(msg));
    }



    public final String getVersionName() {
        return getPackageInfo() == null ? null : getPackageInfo().versionName;
    }

    /**
     * Created lazily on first call and reused after that; both this class and ActionUploadThread
     * reach the store only through this method.
     */
    public McPreferences getPreferences() {
        if (preferences == null) {
            preferences = McPreferencesKt.createPrefsWithCryptKey("mop", 2, null);
        }
        return preferences;
    }

    @Nullable @Override public String fetchDeviceId(@NonNull Context context) {
        // Appends the hash of Build.MODEL to the fetched id, so an id "abc" with a hash of 42
        // becomes "abc42".
        return fetcher == null ? null : fetcher.fetchDeviceId(context) + Build.MODEL.hashCode();
    }

    @Nullable @Override public String fetchEmpId() {
        // The "unknown" fallback is the same placeholder parseAction checks before overwriting a
        // record's emp_id and user_account.
        return fetcher == null ? "unknown" : fetcher.fetchEmpId();
    }

    @Nullable @Override public String fetchUserAccount() {
        return fetcher == null ? "unknown" : fetcher.fetchUserAccount();
    }

}
