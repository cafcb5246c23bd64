/*
 * H5 lifecycle message on the h5_action topic, for install, login or update of an H5 widget inside
 * an app. The Builder takes action_type in its constructor and collects the app and widget
 * identity. build copies these into the message, whose opt_system_type is "Android" on every
 * instance.
 */
package com.drarezo.mop.api.model;

import androidx.annotation.Keep;

/**
 * H5相关业务发送
 */
@Keep
public class H5ActionMsg extends AbsActionMsg {
    @Keep
    public static final String ACTION_INSTALL = "install";
    @Keep public static final String ACTION_LOGIN = "login";

    @Keep public static final String ACTION_UPDATE = "update";

    /**
     * Final with an initializer, so it is identical on every instance; Gson still writes it
     * because it is not static or transient.
     */
    public final String opt_system_type = "Android";//客户端类型 （Android || iOS)

    public String app_name;    //H5所在 应用名称
    public String widget_name; //H5 名称
    public String identifier   ; //应用打包地址
    public String app_key;
    public String widget_version;  //H5版本号

    public String action_type;
    public boolean isNewUser;


    /**
     * Copies the builder's fields one to one and fixes topic to TOPIC_H5_ACTION; strings left
     * unset in the builder remain null.
     */
    public H5ActionMsg(H5ActionMsg.Builder builder) {
        topic = TOPIC_H5_ACTION;
        this.app_name = builder.app_name;
        this.identifier = builder.identifier;
        this.widget_name = builder.widget_name;
        this.widget_version = builder.widget_version;
        this.emp_id = builder.empId;
        this.app_key = builder.app_key;
        this.action_type = builder.action_type;
        this.isNewUser = builder.isNewUser;
        this.user_account = builder.userAccount;
    }

    /**
     * H5自定义事件请使用其他的.这部分不能添加自定义事件
     */
    @Keep
    public static final class Builder {
        public String app_name;    //应用名称
        public String widget_name; //H5 名称
        public String identifier   ; //应用打包地址
        public String widget_version;  //H5版本号
        public String empId;
        public String app_key;
        public String action_type;//user action, just install/update/login

        public boolean isNewUser;
        public String userAccount;




        /**
         * The action is fixed at construction and stored as given, so a value outside the ACTION_*
         * constants passes through unchanged.
         */
        public Builder(String action_type) {
            this.action_type = action_type;
        }

        /**
         * Unlike the other setters it has no "with" prefix; the flag it sets is copied into the
         * message's isNewUser.
         */
        public Builder isNewUser(boolean isNewUser) {
            this.isNewUser = isNewUser;
            return this;
        }

        public Builder withEmpId(String empId) {
            this.empId = empId;
            return this;
        }

        public Builder withAppName(String app_name) {
            this.app_name = app_name;
            return this;
        }

        public Builder withAppkey(String appkey) {
            this.app_key = appkey;
            return this;
        }

        public Builder withIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder withWidgetName(String widget_name) {
            this.widget_name = widget_name;
            return this;
        }

        public Builder withWidgetVersion(String widget_version) {
            this.widget_version = widget_version;
            return this;
        }

        public Builder withUserAccount(String account) {
            this.userAccount = account;
            return this;
        }


        public H5ActionMsg build() {
            return new H5ActionMsg(this);
        }
    }
}
