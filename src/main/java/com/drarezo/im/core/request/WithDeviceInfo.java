package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

import app.im.manager.AndroidManagerAccessor;

/** Team request data that also tells the server which device sent it. */
public class WithDeviceInfo {
    @SerializedName("os")
    public String os = "Android";
    @SerializedName("device_id")
    public String deviceId = AndroidManagerAccessor.getAndroidManager().androidId();
}
