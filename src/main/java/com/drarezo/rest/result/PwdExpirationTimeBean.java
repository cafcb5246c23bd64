/*
 * Serializable holder for a long time value and three strings, with plain accessors and a readable
 * toString.
 */
package com.drarezo.rest.result;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing members changes it.
 */
public class PwdExpirationTimeBean implements Serializable {

    public long time;
    public String secondSpace;
    public String notificationDay;
    public String url;

    public String getNotificationDay() {
        return notificationDay;
    }

    public String getSecondSpace() {
        return secondSpace;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public void setNotificationDay(String notificationDay) {
        this.notificationDay = notificationDay;
    }

    public void setSecondSpace(String secondSpace) {
        this.secondSpace = secondSpace;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Unset strings print as null inside the quotes, so a fresh instance gives
        // PwdExpirationTimeBean{time=0, secondSpace='null', notificationDay='null', url='null'}.
        return "PwdExpirationTimeBean{" +
                "time=" + time +
                ", secondSpace='" + secondSpace + '\'' +
                ", notificationDay='" + notificationDay + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
