/*
 * Custom action message on the user_custom_action topic, carrying app, H5 and version details plus
 * a free-form extra string. Unlike the app and H5 messages, its Builder has a no-argument
 * constructor, so action_type is optional and stays null unless withActionType is called. No
 * device values are read when it is built.
 */
package com.drarezo.mop.api.model;

import androidx.annotation.Keep;

/**
 * 小应用业务发送API
 */
@Keep
public class CustomActionMsg extends AbsActionMsg {
    public String app_name;   //自定义 App 名称
    public String widget_name; //自定义H5 名称
    public String identifier   ; //自定义App  打包地址
    public String app_key;
    public String extra;    //扩展信息
    public String h5Version;
    public String appVersion;
    public String action_type;
    public long duration;

    /**
     * 请使用new Builder()构造实例，然后build
     */
    public CustomActionMsg(CustomActionMsg.Builder builder) {
        // Set here rather than taken from the builder, so every instance returns
        // TOPIC_CUSTOM_ACTION from getTopic.
        topic = TOPIC_CUSTOM_ACTION;

        this.app_name = builder.app_name;
        this.identifier = builder.identifier;
        this.widget_name = builder.widget_name;
        this.emp_id = builder.empId;
        this.app_key = builder.app_key;
        this.h5Version = builder.h5Version;
        this.appVersion = builder.appVersion;
        this.duration = builder.duration;
        this.extra = builder.extra;
        this.action_type=builder.action_type;
        this.user_account = builder.userAccount;
    }

    /**
     * 如果更新过程中需要修改最后一次应用的信息
     */
    public void setAppName(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Along with setAppName, this lets the key change after build without making a new message.
     */
    public void setAppkey(String appkey) {
        this.app_key = appkey;
    }


    @Keep
    public static final class Builder {
        public String app_name;   //应用名称
        public String identifier  ; //应用打包地址
        public String widget_name; //H5 名称
        public String empId;
        public String extra;    //扩展信息
        public String h5Version;
        public String appVersion;
        public String app_key;
        public long duration;
        public String action_type;
        public String userAccount;



        public Builder withApp_name(String app_name) {
            this.app_name = app_name;
            return this;
        }

        public Builder withIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder withWidget_name(String widget_name) {
            this.widget_name = widget_name;
            return this;
        }

        public Builder withEmpId(String empId) {
            this.empId = empId;
            return this;
        }

        public Builder withExtra(String extra) {
            this.extra = extra;
            return this;
        }
        /**
         * Despite the parameter name, the value is stored in h5Version, not appVersion.
         */
        public Builder withH5Version(String appVersion) {
            this.h5Version = appVersion;
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * No unit is applied or checked here; duration stays 0 when this is not called.
         */
        public Builder withDuration(long duration) {
            this.duration = duration;
            return this;
        }
        //	自定义事件请设置为 click ,其他事件请按指定规范设置
        public Builder withActionType(String action_type) {
            this.action_type = action_type;
            return this;
        }
        public Builder withUserAccount(String account) {
            this.userAccount = account;
            return this;
        }

        /**
         * Copies the builder's fields into a new instance, so changing the builder later does not
         * change messages already built.
         */
        public CustomActionMsg build() {
            return new CustomActionMsg(this);
        }
    }
}
