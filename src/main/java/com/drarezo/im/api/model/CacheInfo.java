package com.drarezo.im.api.model;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/**
 * The user's settings the IM server keeps for all of the user's devices (sid "user", cid
 * "setCache"): notification options, do-not-disturb hours, muted groups and service numbers,
 * sticky sessions.
 */
public class CacheInfo {
    private Long timestamp;
    private String from;
    /** Off for a new user, as the settings screen shows it; SettingManager's diff compares it unboxed. */
    private Boolean push_plain = false;
    private boolean push_voice;
    private boolean push_shake;
    /** On until the user turns it off (new_msg_set), as the server keeps it for a new user. */
    private boolean new_msg_notify = true;
    private boolean new_msg_set;
    /** Do-not-disturb window in minutes of the day; start == end means none. */
    private int mute_start;
    private int mute_end;
    private int remind_new_online_PC;
    /** group id -> "a" when the group is muted. */
    private Map<String, String> group_id;
    /** service number id -> "a" when muted. */
    private Map<String, String> service_id;
    private Set<String> stickySids;

    public Long getTimestamp() { return timestamp; }
    public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public Boolean getPush_plain() { return push_plain; }
    public void setPush_plain(Boolean push_plain) { this.push_plain = push_plain; }
    public boolean isPush_voice() { return push_voice; }
    public void setPush_voice(boolean push_voice) { this.push_voice = push_voice; }
    public boolean isPush_shake() { return push_shake; }
    public void setPush_shake(boolean push_shake) { this.push_shake = push_shake; }
    public boolean isNew_msg_notify() { return new_msg_notify; }
    public void setNew_msg_notify(boolean new_msg_notify) { this.new_msg_notify = new_msg_notify; }
    public boolean isNew_msg_set() { return new_msg_set; }
    public void setNew_msg_set(boolean new_msg_set) { this.new_msg_set = new_msg_set; }
    public int getMute_start() { return mute_start; }
    public void setMute_start(int mute_start) { this.mute_start = mute_start; }
    public int getMute_end() { return mute_end; }
    public void setMute_end(int mute_end) { this.mute_end = mute_end; }
    /** Whether a do-not-disturb range is set (turning it off stores 0, 0). */
    public boolean isSetMuteStartEndTime() { return mute_start != mute_end; }
    public int getRemind_new_online_PC() { return remind_new_online_PC; }
    public void setRemind_new_online_PC(int remind_new_online_PC) { this.remind_new_online_PC = remind_new_online_PC; }
    public Map<String, String> getGroup_id() { return group_id; }
    public void setGroup_id(Map<String, String> group_id) { this.group_id = group_id; }
    public Map<String, String> getService_id() { return service_id; }
    public void setService_id(Map<String, String> service_id) { this.service_id = service_id; }
    public Set<String> getStickySids() { return stickySids; }
    public void setStickySids(Set<String> stickySids) { this.stickySids = stickySids; }

    /** Whether now falls into the do-not-disturb window, which may span midnight. */
    public boolean isInAntiHarassmentTime() {
        if (mute_start == mute_end) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (mute_start < mute_end) {
            return minute >= mute_start && minute < mute_end;
        }
        return minute >= mute_start || minute < mute_end;
    }
}
