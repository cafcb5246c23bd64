/*
 * Builds JSON payloads and sends them to EventTracker. These cover a login event with a user
 * header, a timestamp-only event named by the caller, behaviour events for the login screen and
 * update dialog buttons, and a web view reload event carrying free memory. Each method catches
 * JSONException and only logs its message, so a payload error never reaches the caller.
 * dataFinderLogin sets the tracker's user id first, then sends the event, then sets header info.
 */
package com.branoro.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.branoro.ConnectApplication;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;

import app.log.core.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RangersAppLogUtil {


    /**
     * Compared against isAuto in dataFinderLogin; any value other than NORMAL_LOGIN, not just
     * AUTO_LOGIN, is labelled as automatic login.
     */
    public static int NORMAL_LOGIN = 1;//正常登陆
    public static int AUTO_LOGIN = 2;//自动登陆

    /**
     * Creates a new SimpleDateFormat on each call, using the device's default time zone;
     * formatting a Long treats it as epoch milliseconds, so 0 in UTC gives "1970-01-01 00:00:00".
     */
    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(time);
    }

    public static void dataFinderLogin(LoginInfo loginInfo, int isAuto) {
        // A null login produces no user id, event or header; getUserInfo() is dereferenced without
        // a check afterwards.
        if (loginInfo == null) {
            return;
        }
        //统计标识位
        EventTracker.setUserId(loginInfo.getUserInfo().getUid());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type", isAuto == NORMAL_LOGIN ? "手动登录" : "自动登录");

            if (loginInfo.getTokenPwdInfo() != null) {
                // Both fields receive the same formatted creation time of the token.
                jsonObject.put("login_time_dt", formatTime(Long.valueOf(loginInfo.getTokenPwdInfo().getCreateDate())));
                jsonObject.put("login_time_str", formatTime(Long.valueOf(loginInfo.getTokenPwdInfo().getCreateDate())));
            } else {
                // Without token info both fields hold the current time as a raw millisecond
                // number, not a formatted string, so their JSON type depends on the branch.
                jsonObject.put("login_time_dt", new Date().getTime());
                jsonObject.put("login_time_str", new Date().getTime());
            }

            jsonObject.put("login_result", "成功");

            EventTracker.trackEvent(EVENT_NAME_USER_LOGIN, jsonObject);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
        // Kept in its own try so a failure while building the login event does not skip setting
        // the header.
        JSONObject jsonObjectHeader = new JSONObject();
        try {

            jsonObjectHeader.put("user_name", loginInfo.getUserInfo().getName());
            // Carries the same uid that was passed to setUserId above.
            jsonObjectHeader.put("user_mip", loginInfo.getUserInfo().getUid());
            jsonObjectHeader.put("user_roles", MapSDK.getRolesTag());

            EventTracker.setHeaderInfo(jsonObjectHeader);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }

    public static void dataFinderLoginAction(String name) {
        // Carries only the current epoch milliseconds under "time"; the event name comes from the
        // caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", System.currentTimeMillis());
            EventTracker.trackEvent(name, jsonObject);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }

    /**
     * All button reports share this event name and are told apart by element_id and the
     * module_name fields.
     */
    private static final String EVENT_NAME_USER_BEHAVIOR = "user_behavior_event";

    private static final String EVENT_NAME_USER_LOGIN = "user_login";

    //登录模块

    public static void loginBtnReport(boolean isChecked) {
        try {
            JSONObject map = new JSONObject();
            map.put("module_name1", "登陆");
            map.put("module_name2", "登陆");
            map.put("module_name3", "登陆按钮");
            map.put("page_eng_name", "Log in");
            map.put("element_id", "click_button_Login");
            map.put("element_content", "登录按钮");
            map.put("ext_info", "Checktheprivacyagreement:" + (isChecked ? "已勾选" : "未勾选"));

            EventTracker.trackEvent(EVENT_NAME_USER_BEHAVIOR, map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }

    public static void showPwdReport() {
        try {
            JSONObject map = new JSONObject();
            map.put("module_name1", "登陆");
            map.put("module_name2", "登陆");
            map.put("module_name3", "小眼睛");
            map.put("page_eng_name", "Showpassword");
            map.put("element_id", "click_button_Showpassword");
            map.put("element_content", "点击小眼睛");

            EventTracker.trackEvent(EVENT_NAME_USER_BEHAVIOR, map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }

    public static void loginGuideReport() {
        try {
            JSONObject map = new JSONObject();
            map.put("module_name1", "登陆");
            map.put("module_name2", "帮助");
            map.put("page_eng_name", "Guide");
            map.put("element_id", "click_button_Guide");
            map.put("element_content", "点击帮助");

            EventTracker.trackEvent(EVENT_NAME_USER_BEHAVIOR, map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }

    public static void forgetPwdReport() {
        try {
            JSONObject map = new JSONObject();
            map.put("module_name1", "登陆");
            map.put("module_name2", "忘记密码");
            map.put("page_eng_name", "Forgetpassword");
            map.put("element_id", "click_button_Forgetpassword");
            map.put("element_content", "点击忘记密码");

            EventTracker.trackEvent(EVENT_NAME_USER_BEHAVIOR, map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }


    //版本更新模块
    public static void updateNowBtnReport() {
        try {
            JSONObject map = new JSONObject();
            map.put("module_name1", "登陆");
            map.put("module_name2", "版本更新");
            map.put("module_name3", "立即更新");
            map.put("page_eng_name", "Versionupdate");
            map.put("element_id", "click_button_Versionupdate");
            map.put("element_content", "点击立即更新");
            map.put("ext_info", "buttonName：立即更新");
            // The current version is read from the application context, not from the update SDK.
            map.put("ext_info_1", "currentVersion：" + SystemUtil.getVersionName(CommonApplication.getAppContext()));
            // appVersion() is called twice; a null result records the unknown-version text instead
            // of a version string.
            map.put("ext_info_2", MamSdk.appVersion() != null ? "newVersion：" + MamSdk.appVersion().getVersion() : "newVersion：" + "未知版本");
            EventTracker.trackEvent(EVENT_NAME_USER_BEHAVIOR, map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }

    public static void updateCancelBtnReport() {
        try {
            JSONObject map = new JSONObject();
            map.put("module_name1", "登陆");
            map.put("module_name2", "版本更新");
            map.put("module_name3", "暂不更新");
            map.put("page_eng_name", "Updatelater");
            map.put("element_id", "click_button_Updatelater");
            map.put("element_content", "点击暂不更新");
            map.put("ext_info", "buttonName：暂不更新");
            map.put("ext_info_1", "currentVersion：" + SystemUtil.getVersionName(CommonApplication.getAppContext()));
            map.put("ext_info_2", MamSdk.appVersion() != null ? "newVersion：" + MamSdk.appVersion().getVersion() : "newVersion：" + "未知版本");
            EventTracker.trackEvent(EVENT_NAME_USER_BEHAVIOR, map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }
    public static void webViewTerminate() {
        try {
            JSONObject map = new JSONObject();
            ActivityManager am = (ActivityManager) ConnectApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            //当前系统的可用内存（MB）
            long available = mi.availMem / (1024 * 1024);
            map.put("error", "web reload");
            map.put("userid", MucSdk.uid());
            // availMem is in bytes and is divided by 1024*1024 with integer truncation, so
            // 1,610,612,736 bytes is reported as 1536.
            map.put("availableMemory", available);
            EventTracker.trackEvent("webViewTerminate", map);
        } catch (JSONException e) {
            MLog.e(e.getMessage());
        }
    }
    public static void locationInfo(JSONObject loginInfo) {
    }
}
