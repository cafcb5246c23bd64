/*
 * Persists agent state in one private SharedPreferences file, which getSp opens lazily from the
 * ApmEnv application. ApmEnv must therefore already hold an application. Android ID, device ID,
 * the enable flag and the signature are also cached in static fields, so later reads skip
 * preferences. Signature, domain and authority keys carry ApmEnv.getBaseUrl() as a suffix, giving
 * each server its own values. Writes use apply, which is asynchronous to disk but visible to the
 * next read at once.
 */
package com.branoro.agent.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.logger.ApmLog;

public class ApmSpInfoUtil {

    public static final String TAG = "Apm.common.ApmSpInfoUtil";
    public static final String SP_NAME = "MIDEA_APM_SP";
    public static SharedPreferences sp = null;
    public static String ANDROID_ID;
    public static String DID;
    public static Boolean sdkEnable;
    public static String signature;
    public static final String reportStutterDay = "report_stutter_day";
    public static final String reportStutterCount = "report_stutter_count";

    /**
     * Synchronized so that concurrent first calls open the preferences file only once.
     */
    public static synchronized SharedPreferences getSp() {
        if (sp == null) {
            sp = ApmEnv.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * 保存单据首次启动时间
     * 主要针对OOM启动时间的记录，如有更加需求，修改key
     */
    public static void setFirstLaunchTime(long time) {
        // Only the first recorded time is kept, and later calls leave it untouched.
        boolean hasTime = getSp().contains("OOMFirstLaunchTime");
        //如果已经有，就不要保存
        if (hasTime) return;
        getSp().edit().putLong("OOMFirstLaunchTime", time).apply();
    }

    /**
     * 获取单据相应时间
     */
    public static Long getOOMFirstLaunchTime() {
        // A stored value of 0 means nothing was recorded yet. The current time is then saved and
        // returned, so the first caller fixes the value for all later ones.
        long time = getSp().getLong("OOMFirstLaunchTime", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            setFirstLaunchTime(time);
        }
        return time;
    }
    /**
     * 每次OOM处理之后都需要通过此方法，进行OOM生成文件的次数++操作
     */
    public static void OOMIncreaseAnalysisTimes() {
        // Read-then-write counter. From 2 stored, it writes 3.
        int times = getOOMAnalysisTimes();
        getSp().edit().putInt("OOMAnalysisTimes", times+1).apply();
    }
    /**
     * OOM生成文件个数
     */
    public static int getOOMAnalysisTimes() {
       return getSp().getInt("OOMAnalysisTimes", 0);
    }
    /**
     * 保存AndroidId
     */
    public static void saveAndroidId(String androidId) {
        getSp().edit().putString("androidId", androidId).apply();
    }

    /**
     * 获取AndroidId
     */
    public static String getAndroidId() {
        // Non-empty cached value wins. Otherwise the value comes from preferences, or else is
        // generated and persisted.
        if (!TextUtils.isEmpty(ANDROID_ID)) {
            return ANDROID_ID;
        }
        ANDROID_ID = getSp().getString("androidId", null);
        // If DeviceIdUtils also yields an empty value, nothing usable is cached, and the next call
        // tries again.
        if (TextUtils.isEmpty(ANDROID_ID)) {
            ANDROID_ID = DeviceIdUtils.getAndroidId(ApmEnv.getApplication());
            saveAndroidId(ANDROID_ID);
        } else {
            ApmLog.i(TAG, "get device ID from SharedPreferences!!");
        }
        return ANDROID_ID;
    }


    /**
     * 保存device ID
     */
    public static void saveDid(String did) {
        getSp().edit().putString("did", did).apply();
    }

    /**
     * 获取device ID
     */
    public static String getDid() {
        if (!TextUtils.isEmpty(DID)) {
            return DID;
        }
        DID = getSp().getString("did", null);
        // Same fallback as getAndroidId, but through DeviceIdUtils.getDeviceId.
        if (TextUtils.isEmpty(DID)) {
            DID = DeviceIdUtils.getDeviceId(ApmEnv.getApplication());
            saveDid(DID);
        } else {
            ApmLog.i(TAG, "get session ID from SharedPreferences!!");
        }
        return DID;
    }

    public static boolean getSdkEnable() {
        if (sdkEnable != null) {
            return sdkEnable;
        }
        // Defaults to enabled when nothing has been saved.
        sdkEnable = getSp().getBoolean("SdkEnable", true);
        Log.d("Apm","agent is enable :"+sdkEnable);
        return sdkEnable;
    }

    /**
     * Only the stored value changes. A value already cached by getSdkEnable stays in effect for
     * the rest of the process.
     */
    public static void saveSdkEnable(boolean enable) {
        getSp().edit().putBoolean("SdkEnable", enable).apply();
    }

    /**
     * Updates both the cache and the entry for the current base URL.
     */
    public static void saveSignature(String token) {
        signature = token;
        getSp().edit().putString("signature"+ ApmEnv.getBaseUrl(), token).apply();
    }

    /**
     * An empty cached string never counts as cached, so an unset signature is read from
     * preferences on every call. The result is "" when unset.
     */
    public static String getSignature() {
        if (!TextUtils.isEmpty(signature)) {
            return signature;
        }
        signature = getSp().getString("signature"+ ApmEnv.getBaseUrl(), "");
        return signature;
    }

    public static void saveDomain(String domain) {
        getSp().edit().putString("domain"+ ApmEnv.getBaseUrl(), domain).apply();
    }

    public static String getDomain() {
        return getSp().getString("domain"+ ApmEnv.getBaseUrl(), "");
    }

    public static void setAuthority(int level) {
        getSp().edit().putInt("authority"+ ApmEnv.getBaseUrl(), level).apply();
    }

    public static int getAuthority() {
        // Returns 255 when no level has been stored for the current base URL.
        return getSp().getInt("authority"+ ApmEnv.getBaseUrl(), 255);
    }

    public static void setDiskVersionInfo(String version) {
        getSp().edit().putString("disk_version", version).apply();
    }

    public static String getDiskVersionInfo() {
        return getSp().getString("disk_version", "");
    }
    /**
     * 记录一次卡顿上报，按天计数
     */
    public static void reportStutterOnce() {
        // Day index counted in whole UTC days since the epoch, using 86,400,000 ms per day, a
        // value that fits in an int. For example, 1,700,000,000,000 ms gives day 19675.
        long day = System.currentTimeMillis() / (1000*60*60*24);
        long oldDay = getSp().getLong(reportStutterDay, 0);
        int oldTimes = getSp().getInt(reportStutterCount, 0);
        SharedPreferences.Editor edit = getSp().edit();
        // A new day resets the count to 1. With day 19675 and count 3 stored, a call on day 19676
        // writes day 19676 and count 1, while a call on day 19675 writes count 4.
        if (oldDay != day) {
            edit.putLong(reportStutterDay, day);
            edit.putInt(reportStutterCount, 1);
        } else {
            edit.putInt(reportStutterCount, oldTimes+1);
        }
        edit.apply();
    }
    public static int getReportStutterCount() {
        long day = System.currentTimeMillis() / (1000*60*60*24);
        long oldDay = getSp().getLong(reportStutterDay, 0);
        int oldTimes = getSp().getInt(reportStutterCount, 0);
        // If the stored count belongs to an earlier day, this returns 0 without writing. The reset
        // happens on the next reportStutterOnce.
        if (oldDay != day) {
            return 0;
        }
        return oldTimes;
    }
}
