package com.drarezo.im.model;

import com.google.gson.annotations.SerializedName;

/** Data of the login frame (sid "auth", cid "login"). */
public class AuthInfo {
    @SerializedName("login")
    private LoginEntity loginEntity;

    public LoginEntity getLoginEntity() { return loginEntity; }
    public void setLoginEntity(LoginEntity loginEntity) { this.loginEntity = loginEntity; }

    public static class LoginEntity {
        private String os;
        private String osVersion;
        private int deviceType;
        private int loginType;
        private String deviceToken;
        private String appKey;
        private String username;
        private String accessToken;
        private String deviceId;
        private String imei;
        private String appVersion;
        private String deviceModel;
        private int timeout;

        public void setOs(String os) { this.os = os; }
        public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
        public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
        public void setLoginType(int loginType) { this.loginType = loginType; }
        public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
        public void setAppKey(String appKey) { this.appKey = appKey; }
        public void setUsername(String username) { this.username = username; }
        public String getUsername() { return username; }
        public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
        public String getAccessToken() { return accessToken; }
        public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
        public void setImei(String imei) { this.imei = imei; }
        public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
        public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
        public void setTimeout(int timeout) { this.timeout = timeout; }
    }
}
