/*
 * Keeps the user's notification settings in two stores. The IM SDK's CacheInfo holds the receive
 * mode of each group and service number, the mute window, and the sound, vibrate and preview
 * flags. Per-user preferences, mostly keyed by MucSdk.uid(), hold the lock-screen and agreement
 * flags. A receive mode is a "m" or "a" value in the group or service map, and an absent key means
 * normal. Cache edits run through copyTempClientCache and then syncClientCache, while a login
 * success or a sync result reloads the cache from the SDK.
 */
package com.branoro.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.listener.ImSetCacheListener;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.api.model.DiffCacheInfo;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceRecModeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;

import app.im.manager.SettingManagerAccessor;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds the IM client cache for notification settings. Every edit goes into a copy that is then
 * synced. clientCache itself is replaced by reloadClientCache(), and by a copy of each state synced.
 */
public class SettingBean implements StatusListener, ImSetCacheListener {

    /**
     * getRecMode maps "m" to REC_MODE_MUTE, "a" to REC_MODE_AID and anything else, absent
     * included, to REC_MODE_NORMAL. The rec-mode setters store the reverse and remove the key for
     * normal.
     */
    public static final int REC_MODE_NORMAL = 0;
    public static final int REC_MODE_MUTE = 1;
    public static final int REC_MODE_AID = 2;

    public static SettingBean instance;

    /**
     * Double-checked creation. The first call also registers the new instance as an MIMClient
     * listener through the constructor.
     */
    public static SettingBean getInstance() {
        if (instance == null) {
            synchronized (SettingBean.class) {
                if (instance == null) {
                    instance = new SettingBean();
                }
            }
        }
        return instance;
    }

    /**
     * clientCache is the last state loaded from the SDK or synced. tempClientCache is a reused
     * scratch copy, so each edit sends the whole state, not only the changed field.
     */
    public CacheInfo clientCache, tempClientCache;

    /**
     * clientCache starts as an empty CacheInfo and holds real values only after a reload.
     */
    public SettingBean() {
        clientCache = new CacheInfo();
        tempClientCache = null;
        MIMClient.registerListener(this);
    }


    @Override
    public void change(StatusCode statusCode) {
        // Only a successful login reloads the cache; every other status code is ignored.
        if (statusCode == StatusCode.LOGIN_SUCCESS) {
            reloadClientCache();
        }
    }

    /**
     * The server's answer to a sync (of this or another device) holds the user's settings now: they are
     * read again, and the screens showing a receive mode refresh.
     */
    @Override
    public void onResult(DiffCacheInfo diff) {
        reloadClientCache();
        EventBus.getDefault().post(new RecModeChangeEvent());
        EventBus.getDefault().post(new ServiceRecModeChangeEvent());
    }

    /**
     * The group and service maps are copied into new HashMaps, so editing the copy never changes
     * clientCache. stickySids is passed on as it is. A null group or service map is copied as null,
     * so the copy never keeps those maps from an earlier call.
     */
    public CacheInfo copyTempClientCache() {
        // The scratch object is created once and reused, and each call overwrites its flag and
        // mute fields from clientCache.
        if (tempClientCache == null) {
            tempClientCache = new CacheInfo();
        }
        tempClientCache.setPush_plain(clientCache.getPush_plain());
        tempClientCache.setMute_start(clientCache.getMute_start());
        tempClientCache.setMute_end(clientCache.getMute_end());
        tempClientCache.setPush_voice(clientCache.isPush_voice());
        tempClientCache.setNew_msg_notify(clientCache.isNew_msg_notify());
        tempClientCache.setNew_msg_set(clientCache.isNew_msg_set());
        tempClientCache.setPush_shake(clientCache.isPush_shake());

        if (clientCache.getGroup_id() != null) {
            tempClientCache.setGroup_id(new HashMap<>(clientCache.getGroup_id()));
        } else {
            tempClientCache.setGroup_id(null);
        }
        if (clientCache.getService_id() != null) {
            tempClientCache.setService_id(new HashMap<>(clientCache.getService_id()));
        } else {
            tempClientCache.setService_id(null);
        }
        // Unlike the two maps, a null stickySids leaves whatever value the scratch object held
        // from an earlier call.
        if (clientCache.getStickySids() != null) {
            tempClientCache.setStickySids(clientCache.getStickySids());
        }
        // The returned object is the shared tempClientCache itself, so a caller holding it sees
        // the changes made by later edits.
        return tempClientCache;
    }

    public CacheInfo getClientCache() {
        return clientCache;
    }

    public boolean getIsAgreeFollowing() {
        // Unlike the other preference reads, this picks its preferences by a config value instead
        // of the user id. It defaults to false.
        String module_id = ConfigBean.getInstance().get("sys_test_following");
        return PreferencesBean.getInstance().getUserPreferences(module_id).getBoolean("sys_test_following", false);
    }

    public boolean getIsAgreePrivacy() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("midea_privacy", false);
    }

    public String getLockFace() {
        // Returns the stored encoded value, or an empty string if none was ever set.
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getString("user_lock_face", "");
    }

    public String getLockFingerprint() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getString("user_lock_fingerprint", "");
    }

    public String getLockPattern() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getString("user_lock_pattern", "");
    }

    public int getRecMode(@NonNull String id) {
        String v;
        // The "service_no_" prefix decides which map is read. For example, "service_no_12" with a
        // service map of {"service_no_12": "a"} returns REC_MODE_AID, while a missing map or key
        // falls through to REC_MODE_NORMAL.
        if (id.startsWith("service_no_")) {
            if (clientCache.getService_id() != null) {
                v = clientCache.getService_id().get(id);
            } else {
                v = "";
            }
        } else {
            if (clientCache.getGroup_id() != null) {
                v = clientCache.getGroup_id().get(id);
            } else {
                v = "";
            }
        }
        if (TextUtils.equals("m", v)) {
            return REC_MODE_MUTE;
        } else if (TextUtils.equals("a", v)) {
            return REC_MODE_AID;
        } else {
            return REC_MODE_NORMAL;
        }
    }

    /**
     * Only an "a" value counts, so a muted group returns false.
     */
    public boolean inGroupAid(String user_id) {
        if (clientCache.getGroup_id() != null) {
            return TextUtils.equals(clientCache.getGroup_id().get(user_id), "a");
        } else {
            return false;
        }
    }

    public boolean inMuteOrAid(@NonNull String id) {
        // The presence of a key is enough, whatever its value. Normal mode removes the key, so
        // presence means mute or aid.
        if (clientCache.getGroup_id() != null && clientCache.getGroup_id().containsKey(id)) {
            return true;
        }
        if (clientCache.getService_id() != null && clientCache.getService_id().containsKey(id)) {
            return true;
        }
        // These two fixed ids always count as muted or aided, even when neither map holds them.
        if (TextUtils.equals(id, "group_aid")) {
            return true;
        }
        if (TextUtils.equals(id, "sn_aid")) {
            return true;
        }
        return false;
    }

    public boolean inSNAid(String service_id) {
        if (clientCache.getService_id() != null) {
            // The lookup uses the lowercase form of the id, so "Service_No_5" finds a
            // "service_no_5" key.
            return TextUtils.equals(clientCache.getService_id().get(service_id.toLowerCase()), "a");
        } else {
            return false;
        }
    }

    @Deprecated
    public void initServiceAid() {
        // Runs only while no service map exists. It marks every service number from ServiceBean as
        // "a" and sends them all in one sync, and an existing map, even an empty one, leaves it
        // doing nothing.
        if (clientCache.getService_id() == null) {
            List<ServiceInfo> list = ServiceBean.getInstance().getAllServiceNoIds();
            HashMap<String, String> v = new HashMap<>(list.size());
            for (ServiceInfo serviceInfo : list) {
                v.put("service_no_" + serviceInfo.getSid(), "a");
            }
            CacheInfo cacheInfo = copyTempClientCache();
            cacheInfo.setService_id(v);

            syncClientCache(cacheInfo);

        }
    }

    public boolean isLockFaceEnable() {
        // Returns false without reading preferences whenever MucSdk.canLogin() is false.
        if (!MucSdk.canLogin()) {
            return false;
        }
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_face_enable", false);
    }

    public boolean isLockFingerprintEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_fingerprint_enable", false);
    }

    public boolean isLockPatternEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_pattern_enable", false);
    }

    public boolean isLockPatternSet() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_pattern_is_set", false);
    }

    @Deprecated
    public boolean isMessageVibrateEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_reminder_vibrate_tip", false);
    }

    public boolean isMessageVibrateEnableByCacheInfo() {
        // Reads the SDK cache rather than preferences, so it reflects the last reloaded or synced
        // state.
        return getClientCache().isPush_shake();
    }

    @Deprecated
    public boolean isMessageVoiceEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_reminder_voice_tip", false);
    }

    public boolean isMessageVoiceEnableByCacheInfo() {
        return getClientCache().isPush_voice();
    }

    @Deprecated
    public boolean isNotifyMessageEnable() {
        // Unlike the other preference flags, this one defaults to true when unset.
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_reminder_accept_msg", true);
    }

    public boolean isNotifyMessageEnableByCacheInfo() {
        return getClientCache().isNew_msg_notify();
    }

    public boolean isSkipLockPattern() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_pattern_skip", false);
    }

    public boolean isVerifyPwdPattern5Times() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_verify_pwd_pattern", false);
    }

    public boolean needNotify(String tid) {
        // The anti-harassment window is checked first. Inside it no id is notified; outside it, an
        // id is notified unless it is muted or aided.
        if (clientCache.isInAntiHarassmentTime()) {
            return false;
        }
        return !inMuteOrAid(tid);
    }

    public void reloadClientCache() {
        // Replaces the reference outright. Edits started after this call copy from the new object.
        clientCache = MIMClient.getManager(SettingManager.class).getCacheInfo();
    }

    public void setIsAgreeFollowing(boolean isAgree) {
        // Writes to the same config-chosen preferences that getIsAgreeFollowing reads.
        String module_id = ConfigBean.getInstance().get("sys_test_following");
        PreferencesBean.getInstance().getUserPreferences(module_id).edit().putBoolean("sys_test_following", isAgree).apply();
    }

    public void setIsAgreePrivacy(boolean isAgree) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("midea_privacy", isAgree).apply();
    }

    public void setLockFace(String encode) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putString("user_lock_face", encode).apply();
    }

    public void setLockFaceEnable(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_face_enable", enable).apply();
    }

    public void setLockFaceSet(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_face_is_set", enable).apply();
    }

    public void setLockFingerprint(String encode) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putString("user_lock_fingerprint", encode).apply();
    }

    public void setLockFingerprintEnable(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_fingerprint_enable", enable).apply();
    }

    public void setLockPattern(String encode) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putString("user_lock_pattern", encode).apply();
    }

    public void setLockPatternEnable(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_pattern_enable", enable).apply();
    }

    public void setLockPatternSet(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_pattern_is_set", enable).apply();
    }

    public void setMessageNotify(boolean enable) {
        // The return value is ignored because it is tempClientCache itself. Both the preview flag
        // and the new-message flag take the same value, and new_msg_set is always marked true.
        copyTempClientCache();
        tempClientCache.setPush_plain(enable);
        tempClientCache.setNew_msg_notify(enable);
        tempClientCache.setNew_msg_set(true);
        syncClientCache(tempClientCache);
    }

    public void setMessagePlain(boolean enable) {
        copyTempClientCache();
        tempClientCache.setPush_plain(enable);
        syncClientCache(tempClientCache);
    }

    public void setMessageVibrate(boolean enable) {
        copyTempClientCache();
        tempClientCache.setPush_shake(enable);
        syncClientCache(tempClientCache);
    }

    public void setMessageVoice(boolean enable) {
        copyTempClientCache();
        tempClientCache.setPush_voice(enable);
        syncClientCache(tempClientCache);
    }

    // Default mute window 23:00-08:00 local time, shifted by the zone offset into UTC minutes of the day
    public void setMuteTime() {
        int defaultOffset = TimeZone.getDefault().getRawOffset();
        // The raw offset is in milliseconds and becomes minutes here. At UTC+8 the offset is 480,
        // so start = (1380 - 480 + 1440) % 1440 = 900 and end = (480 - 480 + 1440) % 1440 = 0. At
        // UTC-5, start is 240 and end is 780.
        int offset = defaultOffset / (1000 * 60);
        int start = 23 * 60;
        // Adding a full day before the modulo keeps the result in 0..1439 when the offset exceeds
        // the local time.
        start = (start - offset + 24 * 60) % (24 * 60);
        int end = 8 * 60;
        end = (end - offset + 24 * 60) % (24 * 60);
        setMuteTime(start, end);
    }

    public void setMuteTime(int start, int end) {
        copyTempClientCache();
        tempClientCache.setMute_start(start);
        tempClientCache.setMute_end(end);
        syncClientCache(tempClientCache);
    }

    public void setSNRecMode(String id, int rec_mode) {
        copyTempClientCache();
        // Creates the map on first use so that a first mute or aid has somewhere to go.
        if (tempClientCache.getService_id() == null) {
            tempClientCache.setService_id(new HashMap<>());
        }
        switch (rec_mode) {
            case REC_MODE_NORMAL:
                // Removing the key, rather than storing a value, is what makes inMuteOrAid false
                // for this id.
                tempClientCache.getService_id().remove(id);
                break;
            case REC_MODE_MUTE:
                tempClientCache.getService_id().put(id, "m");
                break;
            case REC_MODE_AID:
                tempClientCache.getService_id().put(id, "a");
                break;
            // An unknown mode changes nothing, but the whole state is still synced.
            default:
                break;
        }
        syncClientCache(tempClientCache);
    }

    public void setSNRecMode(int sid, int rec_mode) {
        // For example, sid 7 becomes "service_no_7", the prefix getRecMode uses to read the
        // service map.
        setSNRecMode("service_no_" + sid, rec_mode);
    }

    public void setSkipLockPattern(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_pattern_skip", enable).apply();
    }

    /**
     * Works like setSNRecMode but on the group map. Ids here carry no prefix.
     */
    public void setTeamRecMode(String id, int rec_mode) {
        copyTempClientCache();
        if (tempClientCache.getGroup_id() == null) {
            tempClientCache.setGroup_id(new HashMap<>());
        }
        switch (rec_mode) {
            case REC_MODE_NORMAL:
                tempClientCache.getGroup_id().remove(id);
                break;
            case REC_MODE_MUTE:
                tempClientCache.getGroup_id().put(id, "m");
                break;
            case REC_MODE_AID:
                tempClientCache.getGroup_id().put(id, "a");
                break;
            default:
                break;
        }
        syncClientCache(tempClientCache);
    }

    public void setVerifyPwdPattern(boolean enable) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_verify_pwd_pattern", enable).apply();
    }

    public boolean showMessagePlain() {
        // push_plain is a boxed Boolean, and an unset value reads as false.
        return clientCache.getPush_plain() == null ? false : clientCache.getPush_plain();
    }

    /**
     * A failed sync is only logged and leaves clientCache as it was. A copy of a synced state is
     * clientCache until the next reload, so an edit made before the server's answer is read
     * builds on it.
     */
    private void syncClientCache(CacheInfo cacheInfo) {
        try {
            SettingManagerAccessor.getSettingManager().syncCache(cacheInfo);
            // Round-tripping through JSON gives clientCache a deep copy. Later edits to the reused
            // tempClientCache therefore never reach it, and an exception from syncCache skips this
            // assignment.
            clientCache = new Gson().fromJson(new Gson().toJson(cacheInfo), CacheInfo.class);
        } catch (ImResponseException e) {
            MLog.e(e);
        }
    }

    public boolean inSNAid(Integer sid) {
        // A null sid builds "service_no_null", which matches no stored key unless such a key
        // exists.
        return inSNAid("service_no_" + sid);
    }
}
