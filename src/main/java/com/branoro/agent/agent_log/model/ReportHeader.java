/*
 * Builds the shared header sent with report uploads and combines it with a batch of serialized
 * records into one JSON string. refreshInfo gathers platform, device, language, carrier, root and
 * app details and writes them into the static authInfo map, which every instance shares, so each
 * construction or refresh rewrites that one map. getInstance creates one instance lazily under
 * double-checked locking, the volatile field making the finished object visible to other threads.
 * toJsonByString stamps a fresh majorId, serializes the map and appends the record strings as a
 * data array.
 */
package com.branoro.agent.agent_log.model;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Keep;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.DeviceInfo;
import com.branoro.agent.common.utils.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportHeader {

    /**
     * 头信息，打包成静态单例公用对象。
     */
    public static volatile ReportHeader instance = null;

    public static ReportHeader getInstance() {
        if (instance == null) {
            synchronized (ReportHeader.class) {
                if (instance == null) {
                    instance = new ReportHeader();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so all instances and every refresh write into this one map; keys are only added or
     * overwritten, apart from data, which toJsonByString removes.
     */
    @SerializedName("authInfo")
    public static final Map<String, Object> authInfo = new HashMap<>();

    public String TAG = "Apm.Common.ReportHeader";


    public ReportHeader() {
        refreshInfo();
    }

    //=======================================================
    // 头对象类型（字段结构）
    //=======================================================

    /**
     * 位置
     */
    @Keep
    public class Location {

        public String country = null;
        public String province = null;
        public String city = null;

        /**
         * With private constructors these holder types are created only inside ReportHeader, here
         * in refreshInfo.
         */
        private Location() {}
    }

    /**
     * 语言
     */
    @Keep
    public class Language {

        public String region = null;
        public String name = null;

        private Language() {}
    }

    /**
     * 设备
     */
    @Keep
    public class Device {

        public String id = null;
        public String model = null;
        public String brand = null;
        public String resolution = null;
        public String timezone = null;

        private Device() {}
    }

    /**
     * 平台
     */
    @Keep
    public class Platform {
        public String name = null;
        public String os_name = null;
        public String os_version = null;
        public String sdk_version = null;

        private Platform() {}
    }

    //=======================================================
    // 头信息更新方法（更新重复利用的单例）
    //=======================================================

    /**
     * 从 ApmEnv 以及 DeviceInfo 工具类中获取头信息。
     */
    public void refreshInfo() {

        Context ctx = ApmEnv.getApplication();
        // The "" + concatenation turns the numeric version code into a string, so version_minor is
        // stored as a string.
        String appVersionCode = "" + ApmEnv.getAppVersionCode();
        String appVersionName = ApmEnv.getAppVersionName();


        Platform platform = new Platform();
        platform.name = DeviceInfo.getOS();
        platform.os_name = DeviceInfo.getOsName();
        platform.os_version = DeviceInfo.getSystemVersion();
        platform.sdk_version = "" + DeviceInfo.getSdkVersion();

        Device device = new Device();
        device.brand = DeviceInfo.getBrand();
        device.model = DeviceInfo.getPhoneModel();
        device.id = DeviceInfo.getDeviceId(ApmEnv.getApplication());
        device.resolution = DeviceInfo.getResolution(ctx);
        device.timezone = DeviceInfo.getTimeZone();

        Language local = new Language();
        Pair<String, String> pairs = DeviceInfo.getLanguage(ctx);//Pair<region,name>
        local.region = pairs.first;
        local.name = pairs.second;

        String carrier = DeviceInfo.getNetWorkOperatorName(ctx);
        boolean rooted = DeviceInfo.isDeviceRooted();


        // Values are put fresh on each refresh, so a new session id or user id replaces the old
        // one in the shared map.
        authInfo.put("sessionId", DeviceInfo.getSessionId());

        // 基础信息
        authInfo.put("sdkVersion", "2.1.4.1741673602");
        authInfo.put("sdkName", "MideaAndroidAgent");
        authInfo.put("version", appVersionName);
        authInfo.put("version_minor", appVersionCode);
        authInfo.put("appKey", ApmEnv.getAppKey());
        authInfo.put("serviceName", ApmEnv.getServiceName());
        authInfo.put("userId", ApmEnv.getUserId());


        authInfo.put("platform", platform);
        authInfo.put("device", device);
        authInfo.put("language", local);
        authInfo.put("network_carrier", carrier);
        authInfo.put("pkg", ctx.getPackageName());
        // 其他信息
        authInfo.put("channel", ApmEnv.getChannel());
        authInfo.put("jailbreak", rooted);

        // When location is disabled or unavailable nothing is written, and a location stored by an
        // earlier refresh stays in the map.
        if (ApmEnv.isLocationEnable()) {
            String[] localInfo = DeviceInfo.getLocalInfo();
            if (localInfo != null) {
                Location location = new Location();
                // The array from getLocalInfo must hold at least three entries, read as country,
                // province and city in that order.
                location.country = localInfo[0];
                location.province = localInfo[1];
                location.city = localInfo[2];
                authInfo.put("location", location);
            } else {
                ApmLog.e(TAG, "Failed to obtain location information");
            }
        } else {
            ApmLog.i(TAG, "Location NOT allowed !!");
        }
    }

    public void setClient_ip(String ip) {
        // refreshInfo never touches client_ip, so the value persists across refreshes until set
        // again.
        authInfo.put("client_ip", ip);
    }

    public String toJsonByString(Collection<String> reportData) {
        //采用手动拼接方法执行
        authInfo.remove("data");
        // Each call stamps a new trace id as majorId, and data is removed first so no stale data
        // entry enters authString.
        authInfo.put("majorId", DeviceInfo.getTraceId());
        String authString = JsonUtils.toJson(authInfo);

        // With no records the bare header object is returned, not wrapped in an authInfo/data
        // envelope.
        if (reportData == null || reportData.size() <= 0) {
            return authString;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\"authInfo\":").append(authString);
        sb.append(",\"data\": [");

        Iterator<String> iterator = reportData.iterator();
        while (iterator.hasNext()) {
            String entry = iterator.next();
            // Entries are appended verbatim, so each must already be JSON text. Example: entries
            // {"a":1} and {"b":2} give {"authInfo":{...},"data": [{"a":1},{"b":2}]}.
            sb.append(entry).append(",");
        }
        int length = sb.length();
        // The collection is non-empty here, so the last character is always the trailing comma,
        // which becomes the closing bracket.
        sb.setCharAt(length - 1, ']');
        sb.append("}");

        return sb.toString();
    }

}
