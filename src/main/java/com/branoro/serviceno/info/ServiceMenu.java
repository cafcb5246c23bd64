/*
 * Holds a service account's custom menu: a release type, the account id as text, and the list of
 * ServiceMenuInfo buttons. ServiceMenuDao caches that same button type as JSON. The fixed
 * serialVersionUID keeps Java-serialized copies compatible.
 */
package com.branoro.serviceno.info;

import java.io.Serializable;
import java.util.List;

/**
 *@Description：自定义菜单信息
 */
public class ServiceMenu implements Serializable{

    public String releaseType;
    public String sid;
    public List<ServiceMenuInfo> button_list;
    public static final long serialVersionUID = -1901923092362536139L;

    public List<ServiceMenuInfo> getButton_list() {
        return button_list;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public String getSid() {
        return sid;
    }

    public void setButton_list(List<ServiceMenuInfo> button_list) {
        this.button_list = button_list;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
