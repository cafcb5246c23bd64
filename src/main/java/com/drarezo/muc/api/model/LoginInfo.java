/*
 * Carries the result of a login: the access token, optional token-password and user data, binding
 * and unlock flags, a limit value, and the raw login JSON kept in srcLoginInfo for extra lookups.
 * It is a Parcelable whose writeToParcel and Parcel constructor must stay in step field by field.
 * invalidToken is not written, so an unparcelled copy always starts with it false. getExtValue
 * reads string-like values from srcLoginInfo that have no typed field.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LoginInfo implements Parcelable {

    public volatile String accessToken;
    public TokenPwdInfo tokenPwdInfo;
    public UserInfo userInfo;
    public boolean doDeviceBind;
    public boolean signUnlockEnabled;
    public int loginLimitTime;

    /**
     * Set to the construction time, then overwritten with the sender's value when built from a
     * Parcel, so copies keep the original creation time.
     */
    public volatile long localCreateDate = System.currentTimeMillis();
    public volatile boolean invalidToken = false;


    public LoginInfo() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // getter & setter 切勿轻易修改或删除
    ///////////////////////////////////////////////////////////////////////////
    public String getAccessToken() {
        return accessToken;
    }

    public long getLocalCreateDate() {
        return localCreateDate;
    }

    public int getLoginLimitTime() {
        return loginLimitTime;
    }

    public TokenPwdInfo getTokenPwdInfo() {
        return tokenPwdInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Auto login is inferred only from the absence of token-password data: a null tokenPwdInfo
     * yields true.
     */
    public boolean isAutoLogin() {
        return tokenPwdInfo == null;
    }

    public boolean isDoDeviceBind() {
        return doDeviceBind;
    }

    public boolean isInvalidToken() {
        return invalidToken;
    }

    public boolean isSignUnlockEnabled() {
        return signUnlockEnabled;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDoDeviceBind(boolean doDeviceBind) {
        this.doDeviceBind = doDeviceBind;
    }

    public void setInvalidToken(boolean invalidToken) {
        this.invalidToken = invalidToken;
    }

    public void setLoginLimitTime(int loginLimitTime) {
        this.loginLimitTime = loginLimitTime;
    }

    public void setSignUnlockEnabled(boolean signUnlockEnabled) {
        this.signUnlockEnabled = signUnlockEnabled;
    }

    public void setTokenPwdInfo(TokenPwdInfo tokenPwdInfo) {
        this.tokenPwdInfo = tokenPwdInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    ///////////////////////////////////////////////////////////////////////////
    // parcelable relative
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(accessToken);
        parcel.writeParcelable(tokenPwdInfo, i);
        parcel.writeParcelable(userInfo, i);
        // Booleans are encoded as one byte each; the reader treats any non-zero byte as true.
        parcel.writeByte(doDeviceBind ? (byte) 0x01 : 0x00);
        parcel.writeByte(signUnlockEnabled ? (byte) 0x01 : 0x00);
        parcel.writeInt(loginLimitTime);
        parcel.writeLong(localCreateDate);
        // A null srcLoginInfo is sent as an empty string so the reader always has a string to
        // parse.
        parcel.writeString(srcLoginInfo == null ? "" : srcLoginInfo.toString());
    }

    public LoginInfo(Parcel in) {
        this.accessToken = in.readString();
        this.tokenPwdInfo = in.readParcelable(TokenPwdInfo.class.getClassLoader());
        this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        this.doDeviceBind = in.readByte() != 0x00;
        this.signUnlockEnabled = in.readByte() != 0x00;
        this.loginLimitTime = in.readInt();
        this.localCreateDate = in.readLong();

        // Any parsed value that is not a JSON object, including what comes from that empty string,
        // is replaced by an empty JsonObject, so srcLoginInfo is non-null after unparcelling.
        JsonElement element = new JsonParser().parse(in.readString());
        this.srcLoginInfo = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel source) {
            return new LoginInfo(source);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };

    public JsonObject srcLoginInfo;

    /**
     * Returns null when srcLoginInfo is null, the key is absent, or the value is an object, array
     * or JSON null; a primitive is returned through getAsString, so a number 5 comes back as "5".
     */
    @Nullable
    public String getExtValue(@NonNull String key) {
        if (srcLoginInfo == null) {
            return null;
        }
        JsonElement value = srcLoginInfo.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    public void setSrcLoginInfo(@NonNull JsonObject loginInfo) {
        this.srcLoginInfo = loginInfo;
    }
}
