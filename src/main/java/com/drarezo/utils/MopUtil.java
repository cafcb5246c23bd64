/*
 * Wraps the monitoring SDK: initMop registers the gateway address and app key, setUpMop hands the
 * SDK a fetcher for the current employee id and device id, and logoutMop signals logout to the
 * same singleton. The three monitor methods each report one launcher request result. Each one
 * builds a message through buildBusinessActionMsg, which differs only by trace path, HTTP method
 * and URL, then sends it through onCustomReport.
 */
package com.drarezo.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarezo.lifecycle.McAppContext;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.commonui.util.DeviceUtils;
import com.branoro.apm.BusinessActionMsg;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;

import java.util.concurrent.atomic.AtomicLong;

public class MopUtil {

    public static void initMop(McAppContext context) {
        MopSdk.init(context, "https://mop-gateway.example/mop/v5/app/", "YOUR_MOP_APP_KEY");
    }

    public static void setUpMop() {
        // The fetcher is called back by the SDK, so the employee id and Android ID are read at
        // each call, not captured when setup runs.
        MopSdk.getInstance().setup(new MopFetcher() {
            @Nullable
            @Override
            public String fetchEmpId() {
                return MucSdk.empId();
            }

            @Nullable
            @Override
            public String fetchDeviceId(@NonNull Context context) {
                return DeviceUtils.getAndroidID(context);
            }
        });
    }

    public static void logoutMop() {
        MopSdk.getInstance().onLogout();
    }


    //登录请求结果监控
    public static void loginActionMonitor(String traceId, int errorCode, String customDesc, String userId, long startTime) {
        // The cost time is measured from the caller's startTime up to the current time taken at
        // this call.
        final BusinessActionMsg businessActionMsg = buildBusinessActionMsg(traceId, "launcher_login_monitor_result",
                "POST",
                "https://sales-gateway.example" + "/muc/v5/app/emp/login",
                userId, errorCode, startTime, System.currentTimeMillis());
        // A null or empty description is skipped, so the message keeps its default custom
        // description.
        if (!TextUtils.isEmpty(customDesc)) {
            businessActionMsg.setCustomDesc(customDesc);
        }
        MopSdk.getInstance().onCustomReport(businessActionMsg.formatLog());
    }

    //角色请求结果监控
    public static void roleMonitor(String traceId, int errorCode, String customDesc, String userId, long startTime) {
        final BusinessActionMsg businessActionMsg = buildBusinessActionMsg(traceId, "launcher_login_monitor_role_result",
                "GET",
                "https://sales-gateway.example" + "/auth/v5/app/role/list?sysCode=mam",

                userId, errorCode, startTime, System.currentTimeMillis());
        if (!TextUtils.isEmpty(customDesc)) {
            businessActionMsg.setCustomDesc(customDesc);
        }
        MopSdk.getInstance().onCustomReport(businessActionMsg.formatLog());
    }

    // 小部件列表请求结果监控
    public static void widgetListMonitor(String traceId, int errorCode, String customDesc, String userId, long startTime) {
        final BusinessActionMsg businessActionMsg = buildBusinessActionMsg(traceId, "launcher_login_monitor_h5list_result",
                "GET",
                (TextUtils.isEmpty(URL.ROOT_URL) ? MapSDK.getBaseUrl() : URL.ROOT_URL) + "app/getUserWidgets",
                userId, errorCode, startTime, System.currentTimeMillis());
        if (!TextUtils.isEmpty(customDesc)) {
            businessActionMsg.setCustomDesc(customDesc);
        }
        MopSdk.getInstance().onCustomReport(businessActionMsg.formatLog());
    }


    private static BusinessActionMsg buildBusinessActionMsg(String traceId, String tracePath, String method, String urlPath,
                                                            String userId, int errorCode, long startTime, long endTime) {

        AtomicLong al = new AtomicLong(System.currentTimeMillis());
        String appName = String.format("android_%s_%s", "com.example.app", "5.0.0.220329001");
        // The trace id is the device model with hyphens removed, then the caller's traceId, then
        // the counter padded to at least eight digits. For example, model "SM-G960" with traceId
        // "abc" gives "SMG960abc" followed by the current millis plus one. A thirteen-digit millis
        // value is printed whole.
        String traceUserId = String.format("%s%s%08d", Build.MODEL.replace("-", ""), traceId, al.incrementAndGet());
        BusinessActionMsg businessActionMsg = new BusinessActionMsg();
        businessActionMsg.setTimeStamp(System.currentTimeMillis());
        businessActionMsg.setAppName(appName);
        businessActionMsg.setTraceId(traceUserId);
        businessActionMsg.setTracePath(tracePath);
        // Start 1000 and end 1350 give a cost of 350.
        businessActionMsg.setCostTime(endTime - startTime);
        businessActionMsg.setMethod(method);
        businessActionMsg.setUrlPath(urlPath);
        businessActionMsg.setErrorCode(errorCode);
        businessActionMsg.setUserId(userId);
        return businessActionMsg;
    }
}
