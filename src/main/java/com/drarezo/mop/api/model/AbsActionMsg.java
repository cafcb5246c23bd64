/*
 * Common base for the action messages. It holds the topic and the device, employee and account
 * identifiers, stamps its creation time when constructed, and turns itself into JSON with Gson in
 * toString.
 */
package com.drarezo.mop.api.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;

@Keep
public class AbsActionMsg implements Serializable {
    public static final String TOPIC_CUSTOM_ACTION = "user_custom_action"; //自定义事件
    public static final String TOPIC_APP_ACTION = "app_action";  //mop系统相关
    public static final String TOPIC_H5_ACTION = "h5_action"; //小应用行为

    public String topic;
    /**
     * Final and set only in the constructor, so each message keeps the time it was created;
     * subclass constructors reach it through their implicit super() call.
     */
    public final long createTimeStamp;
    public String device_imei;
    public String emp_id;
    public String user_account;

    public long action_time_gap;

    public AbsActionMsg() {
        this.createTimeStamp = System.currentTimeMillis();
    }


    public String getTopic() {
        return topic;
    }


    public void setDeviceImei(String deviceImei) {
        this.device_imei = deviceImei;
    }

    public void setEmpId(String emp_id) {
        this.emp_id = emp_id;
    }
    public void setUserAccount(String user_account) {
        this.user_account = user_account;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call; public instance fields of subclasses are written too,
        // under their field names.
        return new Gson().toJson(this);
    }
}
