/*
 * App lifecycle event message, such as install, update or startup, on the app_action topic.
 * Callers fill a Builder with the values they know and call build. The constructor copies those
 * values and adds ones read from the device itself: the Android release, the model name and the
 * screen resolution.
 */
package com.drarezo.mop.api.model;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

/**
 * App 事件
 */
@Keep
public class AppActionMsg extends AbsActionMsg {

    //enum action
    @Keep public static final String ACTION_INSTALL = "install";
    @Keep public static final String ACTION_UPDATE = "update";
    @Keep public static final String ACTION_STARTUP = "startup";
    @Keep public static final String ACTION_BACKGROUND = "background";
    @Keep public static final String ACTION_LOGIN = "login";
    @Keep public static final String ACTION_LOGOUT = "logout";

    public String action_type;
    public String opt_system_version;//系统版本(安卓版本等)
    public String app_name;     //应用名称
    public String app_version;  //应用版本号
    public String app_key;  //应用key
    public String device_type; //设备型号
    public String device_resolution;//设备分辩率


    //更新事件，安装时长
    public long duration;
    public boolean isNewUser;

    /**
     * Copies the builder's fields and fixes topic to TOPIC_APP_ACTION; any builder field left
     * unset stays null, 0 or false here. device_imei takes whatever withDeviceUuid stored.
     */
    public AppActionMsg(AppActionMsg.Builder builder) {
        topic = TOPIC_APP_ACTION;
        this.action_type = builder.action_type;
        this.opt_system_version = Build.VERSION.RELEASE;
        this.app_name = builder.app_name;
        this.app_version = builder.app_version;
        this.emp_id = builder.empId;
        this.device_type = Build.MODEL;

        this.device_imei = builder.device_imei;
        // Reads the system-wide Resources rather than an app Context, so no Context is needed to
        // build the message.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Written as width, then "x", then height; for example, 1080 and 2340 give "1080x2340".
        this.device_resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        this.app_key = builder.app_key;
        this.duration = builder.duration;
        this.isNewUser = builder.new_user;
        this.user_account = builder.userAccount;
    }


    @Keep
    public static final class Builder {
        public String action_type;
        public String app_name;     //应用名称
        public String app_version;  //应用版本号
        public String app_key;  //应用key
        public String empId;
        public String device_imei;
        //更新事件，安装时长
        public long duration;
        public boolean new_user;
        public String userAccount;


        /**
         * action_type is required up front and stored as given, with no check against the ACTION_*
         * constants.
         */
        public Builder(String action_type) {
            this.action_type = action_type;
        }


        public Builder withAppName(String appName) {
            this.app_name = appName;
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            this.app_version = appVersion;
            return this;
        }

        public Builder withAppkey(String appKey) {
            this.app_key = appKey;
            return this;
        }

        public Builder withEmpId(String empId) {
            this.empId = empId;
            return this;
        }

        /**
         * The value goes into the builder's device_imei field, which the message copies into its
         * own device_imei.
         */
        public Builder withDeviceUuid(String deviceUuid) {
            this.device_imei = deviceUuid;
            return this;
        }

        public Builder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder withNewUser(boolean newUser) {
            this.new_user = newUser;
            return this;
        }

        public Builder withUserAccount(String account) {
            this.userAccount = account;
            return this;
        }



        /**
         * Each call creates a new message with a fresh createTimeStamp and current device
         * readings, so one builder can produce several messages.
         */
        public AppActionMsg build() {
            return new AppActionMsg(this);
        }
    }
}
