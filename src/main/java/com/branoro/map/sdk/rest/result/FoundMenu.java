/*
 * Data holder for one menu entry on the discovery page: names in two languages, icon, link
 * content, group, position and a task counter with the URL it relates to, exposed both as public
 * fields and through getters and setters.
 */
package com.branoro.map.sdk.rest.result;

/**
 * 发现页面的菜单信息
 */
public class FoundMenu {
    public String findMenuName;
    /**
     * Kept beside findMenuName so either language's label is available for the same entry.
     */
    public String findMenuNameEn;
    public String icon;
    /**
     * Kept apart from tastCount, which holds the number itself.
     */
    public String taskCountUrl;
    /**
     * An int, so it reads 0 rather than null when never set.
     */
    public int tastCount;
    public String hrefContent;
    public String findMenuGroup;
    /**
     * Position value; being an int it also defaults to 0 when absent.
     */
    public int seq;

    public String getFindMenuGroup() {
        return findMenuGroup;
    }

    public String getFindMenuName() {
        return findMenuName;
    }

    public String getFindMenuNameEn() {
        return findMenuNameEn;
    }

    public String getHrefContent() {
        return hrefContent;
    }

    public String getIcon() {
        return icon;
    }

    public int getSeq() {
        return seq;
    }

    public String getTaskCountUrl() {
        return taskCountUrl;
    }

    public int getTastCount() {
        return tastCount;
    }

    public void setFindMenuGroup(String findMenuGroup) {
        this.findMenuGroup = findMenuGroup;
    }

    public void setFindMenuName(String findMenuName) {
        this.findMenuName = findMenuName;
    }

    public void setFindMenuNameEn(String findMenuNameEn) {
        this.findMenuNameEn = findMenuNameEn;
    }

    public void setHrefContent(String hrefContent) {
        this.hrefContent = hrefContent;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setTaskCountUrl(String taskCountUrl) {
        this.taskCountUrl = taskCountUrl;
    }

    public void setTastCount(int tastCount) {
        this.tastCount = tastCount;
    }
}
