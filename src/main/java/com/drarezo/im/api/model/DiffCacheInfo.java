package com.drarezo.im.api.model;

/**
 * What changed between two CacheInfo: mode 2 a group was muted, 4 a group was unmuted, 5 the
 * notification options or sticky sessions changed, 6 several things (reload everything); sid
 * names the group or service number when one changed.
 */
public class DiffCacheInfo {
    private int mode;
    private String sid;

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
}
