/*
 * Holds one crash record: a time, a display name, message lines and a prefix/suffix pair.
 * isInvalid returns true when either the prefix or the suffix is null or empty.
 */
package com.branoro.agent.monitor_crash.bean;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * @description: 包含crash详细信息的实体类
 */
public class CrashInfo {
    public String prefix = "";
    public String suffix = "";
    public long time = 0;
    public String crashShowName = "";
    public ArrayList<String> crashMessages = new ArrayList<String>();

    public boolean isInvalid() {
        return TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix);
    }

    @Override
    public String toString() {
        // Prints suffix under the label crashType and leaves prefix out.
        return "CrashInfo{"
                + "time=" + time
                + ", crashType='" + suffix + '\''
                + ", crashMessage='" + crashShowName + '\''
                + ", stack=" + crashMessages
                + '}';
    }
}
