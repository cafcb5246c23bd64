/*
 * Carries a signed-in user's directory profile (name, gender, ids, department, contact details,
 * position, employee number) together with the session credentials: cookie, access token and
 * session key. Every field is a plain String with no default, so any value not set reads as null.
 * The getters and setters copy references in and out with no checks or conversion. Because the
 * class is Serializable and has no transient fields, a serialized copy carries the credentials
 * too.
 */
package com.branoro.commonui.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after fields are added or
     * reordered.
     */
    public static final long serialVersionUID = -2698107568453287918L;

    public String cn; // 姓名
    public String gender; // 性别
    public String uid;
    public String departmentName; // 部门名称
    public String userIcon; // 头像地址
    public String uniqueIdentifier; // 唯一标识符
    public String mobile; // 手机号码
    /**
     * A separate field from mobile; nothing here copies one into the other, so each must be set on
     * its own.
     */
    public String telephonenumber;
    public String ou;

    public String mail;

    /**
     * These three values are serialized with the rest of the profile, unlike UserEntity's
     * transient avatar.
     */
    public String cookie;
    public String accessToken;
    public String sessionkey;
    public String positionName; //职位名称
    public String employeenumber;//员工工号

    /**
     * Accessors do no validation; an empty string and an unset (null) field come back exactly as
     * stored.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getCn() {
        return cn;
    }

    public String getCookie() {
        return cookie;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getEmployeenumber() {
        return employeenumber;
    }

    public String getGender() {
        return gender;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOu() {
        return ou;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public String getUid() {
        return uid;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setEmployeenumber(String employeenumber) {
        this.employeenumber = employeenumber;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
