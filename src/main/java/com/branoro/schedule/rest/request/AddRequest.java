package com.branoro.schedule.rest.request;

import java.io.Serializable;

/**
 * 添加请求数据: the user and the entry, the entry as one JSON string.
 */
public class AddRequest implements Serializable {
    public String userid;
    public String calendar;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }
}
