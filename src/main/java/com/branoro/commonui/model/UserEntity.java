/*
 * Holds one call participant: an id, an optional bound phone number, a type, a display name, an
 * in-memory avatar, a join status and an optional department. Several constructors cover the
 * combinations of phone number and department. Those that take no phone number store an empty
 * string, and those that take no department leave it null. The object is Serializable so it can be
 * passed inside CallParams, but the avatar is not part of the serialized form.
 */
package com.branoro.commonui.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserEntity implements Serializable {


    /**
     * Keeping this constant fixed lets data serialized by one build still be read by another after
     * fields change.
     */
    public static final long serialVersionUID = -1375776612551531975L;

    public String userId;   // 用户ID
    public String bindPhoneNumber; // 理论上应该是个手机
    public UserType userType; // 接收者类型
    public String userName;  // 用户名称
    /**
     * Transient, so a deserialized copy always has a null avatar and the caller must load the
     * image again.
     */
    public transient Bitmap avatar;     //  头像
    public UserStatus userStatus;

    public String deptName;

    /**
     * Gives a usable blank participant: empty strings, Recipient type and not-joined status;
     * deptName alone stays null.
     */
    public UserEntity() {

        userId = "";
        bindPhoneNumber = "";
        userType = UserType.Recipient;
        userName = "";
        avatar = null;
        userStatus = UserStatus.UserStatus_NotJoined;

    }

    public UserEntity(String userId, String bindPhoneNumber, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    /**
     * Without a phone number the field becomes "" rather than null, so callers can test it with
     * isEmpty().
     */
    public UserEntity(String userId, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = "";
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    public UserEntity(String userId, String bindPhoneNumber, UserType userType, String userName,
                      Bitmap avatar, UserStatus userStatus, String deptName) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
        this.deptName = deptName;
    }

    /**
     * Same as the six-argument form with a department, again storing "" for the missing phone
     * number.
     */
    public UserEntity(String userId, UserType userType, String userName, Bitmap avatar,
                      UserStatus userStatus, String deptName) {
        this.userId = userId;
        this.bindPhoneNumber = "";
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
        this.deptName = deptName;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public String getBindPhoneNumber() {
        return bindPhoneNumber;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public void setBindPhoneNumber(String bindPhoneNumber) {
        this.bindPhoneNumber = bindPhoneNumber;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * deptName is not printed here, so two entities that differ only in department give the same
     * text.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "userId=" + userId +
                ", bindPhoneNumber=" + bindPhoneNumber +
                ", userType=" + userType +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userStatus='" + userStatus + '\'' +
                '}';
    }
}
