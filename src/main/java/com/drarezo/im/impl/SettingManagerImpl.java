/*
 * Stores key/value settings in two ORMLite-backed Setting tables and reads them back. One table
 * belongs to the logged-in user's database and the other to a common database not tied to any
 * account. Writes use a raw "replace into" statement, and reads take the first row whose key
 * column matches. Server cache info is stored as JSON under the fixed key "key2" and memoized in
 * the cacheInfo field, which getCacheInfo, setMuteAlerts and isMuteAlerts all go through.
 * diffCache compares two cache snapshots and reports at most one change as a mode code plus sid,
 * falling back to mode 6.
 */
package com.drarezo.im.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.api.model.DiffCacheInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSetting;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.network.ImRequest;

import app.im.manager.LogManagerAccessor;
import app.im.database.ImCommonHelperAccess;
import app.im.database.ImUserHelperAccess;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 与服务器设置相关的接口
 * Common：不和任何账号关联的设置，可用作登录前的设置读取
 */

public class SettingManagerImpl implements SettingManager {

    /**
     * Null until getCacheInfo loads it or saveCacheInfo sets it; once non-null, getCacheInfo
     * returns it without touching the database again.
     */
    public CacheInfo cacheInfo;

    /**
     * Identity covers both-null; otherwise both must be non-null with equal size and full
     * containment, e.g. {a,b} vs {b,a} is true, but null vs an empty set is false.
     */
    private boolean isSameSet(Set<String> s1, Set<String> s2) {
        if (s1 == s2) {
            return true;
        }
        return s1 != null && s2 != null && s1.size() == s2.size() && s1.containsAll(s2);
    }

    /**
     * isCommon picks the common database's DAO, otherwise the user database's DAO; returns null
     * when no row has this key, and throws SQLException for the caller to handle.
     */
    private IMSetting querySetting(String key, boolean isCommon) throws SQLException {
        Dao<IMSetting, Integer> dao = isCommon ?
                ImCommonHelperAccess.getCommonHelper().getSettingDao() :
                ImUserHelperAccess.getUserHelper().getSettingDao();
        QueryBuilder<IMSetting, Integer> queryBuilder = dao.queryBuilder();
        Where<IMSetting, Integer> where = queryBuilder.where();
        where.eq("key", key);
        PreparedQuery<IMSetting> preparedQuery = queryBuilder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Same write as saveSettingWithExtra, with an empty extra column.
     */
    private void saveSettingValue(String key, String value) {
        saveSettingWithExtra(key, value, "");
    }

    /**
     * SQLite's replace into deletes a conflicting row only when a uniqueness constraint clashes,
     * otherwise it inserts. SQL errors are logged and swallowed, so callers cannot detect a failed
     * write.
     */
    private void saveSettingWithExtra(String key, String value, String extra) {
        try {
            Dao<IMSetting, Integer> dao = ImUserHelperAccess.getUserHelper().getSettingDao();
            dao.executeRaw("replace into Setting (key, value, extra) values (?, ?, ?)", key, value, extra);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public boolean authDbKey(String key) {
        return false;
    }

    @Override
    public void rekey(String oldKey, String newKey) {
        ImUserHelperAccess.getUserHelper().release();
    }

    @Override
    public void decryptToPlaintextDb(String key) {
        ImUserHelperAccess.getUserHelper().release();
    }

    @Override
    public void encryptPlaintextDb(String key) {
        ImUserHelperAccess.getUserHelper().release();
    }

    @Override
    public void saveLocal(String key, String content) {
        saveSettingValue(key, content);
    }

    @Override
    public void saveLocal(String key, String content, String extra) {
        saveSettingWithExtra(key, content, extra);
    }

    /**
     * Returns "" both when no row exists and when the stored value is empty, so the two cases look
     * the same to callers.
     */
    @Override
    public String getLocal(String key) {
        IMSetting imSetting = getLocalSetting(key);
        return imSetting != null ? imSetting.getValue() : "";
    }

    /**
     * Null when no row matches or the query threw; the exception is only printed.
     */
    @Nullable
    @Override
    public IMSetting getLocalSetting(String key) {
        IMSetting imSetting = null;
        try {
            imSetting = querySetting(key, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imSetting;
    }

    /**
     * CacheInfo 服务器相关数据
     */
    @Override
    public void saveCacheInfo(CacheInfo cacheInfo) {
        // The memo is replaced even if the write above failed and was only logged, so the
        // in-memory value can differ from the stored row.
        saveSettingValue("key2", IMMessage.getGson().toJson(cacheInfo));
        this.cacheInfo = cacheInfo;
    }

    @NonNull
    @Override
    public CacheInfo getCacheInfo() {
        // Lazy load: the database is read only on the first call, or again after the field is
        // reset to null.
        if (cacheInfo == null) {
            IMSetting imSetting = null;
            try {
                imSetting = querySetting("key2", false);
            } catch (SQLException e) {
                LogManagerAccessor.getLogManager().e(e);
            }
            if (imSetting != null) {
                cacheInfo = new Gson().fromJson(imSetting.getValue(), CacheInfo.class);
            } else {
                // With no stored row or a failed query, a default CacheInfo is memoized but not
                // written, so isFirstCache still reports true afterwards.
                cacheInfo = new CacheInfo();
            }
        }
        return cacheInfo;
    }

    /**
     * 是否被全局免打扰许有选择性的加入提醒名
     *
     * @return true表示全局免打扰
     */
    @Override
    public boolean isMuteAlerts() {
        // Global mute is encoded inversely: a remind value of 0 means muted, any other value means
        // not muted.
        return getCacheInfo().getRemind_new_online_PC() == 0;
    }

    /**
     * 会话是否免打扰，目前所有会话免打扰，仅仅只是同步服务器的全局免打扰设置
     */
    @Override
    public void setMuteAlerts(boolean muteAlerts) {
        // Mutates the memoized object in place and pushes it to the server without calling
        // saveCacheInfo, so the "key2" row keeps its old JSON. A server error is printed and
        // swallowed, and the local change stays in memory.
        CacheInfo cacheInfo = getCacheInfo();
        cacheInfo.setRemind_new_online_PC(muteAlerts ? 0 : 1);
        try {
            syncCache(cacheInfo);
        } catch (ImResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否首次设置缓存信息，在读取缓存前判断是否缓存被设置过
     */
    @Override
    public boolean isFirstCache() {
        // Checks the database row directly rather than the memo, so it answers whether
        // saveCacheInfo has ever persisted a value.
        IMSetting imSetting = null;
        try {
            imSetting = querySetting("key2", false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imSetting == null;
    }

    /**
     * 同步自己的缓存（可以是部分缓存）;
     * 调用前可以先getCacheInfo，然后修改相应的参数
     *
     * @param cacheInfo 将覆盖之前的cache
     * @throws ImResponseException
     */
    @Override
    public void syncCache(@NonNull CacheInfo cacheInfo) throws ImResponseException {
        // Mutates the caller's object: it stamps the origin and drops null keys from both id maps.
        // The keys are removed through the iterator so the loop does not hit a
        // ConcurrentModificationException. The parsed reply is neither returned nor stored, and
        // request failures propagate as ImResponseException.
        cacheInfo.setFrom("Android");
        if (cacheInfo.getService_id() != null) {
            for (Iterator<String> it = cacheInfo.getService_id().keySet().iterator(); it.hasNext(); ) {
                String s = it.next();
                if (s == null) {
                    it.remove();
                }
            }
        }
        if (cacheInfo.getGroup_id() != null) {
            for (Iterator<String> it = cacheInfo.getGroup_id().keySet().iterator(); it.hasNext(); ) {
                String s = it.next();
                if (s == null) {
                    it.remove();
                }
            }
        }
        ImRequest.prepareSetCacheInfo(cacheInfo).executeAs(CacheInfo.class);
    }

    /**
     * Returns -1, 0 or 1 by numeric order, e.g. (3, 7) gives -1 and (7, 7) gives 0.
     */
    public static int compareInts(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Null input yields mode 6. A change in push, mute-window, voice, shake or sticky settings
     * yields mode 5. Group keys give mode 2 when added and 4 when removed, and service keys give 1
     * when added and 3 when removed, each with the affected sid. Any second kind of change, or a
     * change involving more than one key, yields mode 6.
     */
    @Override
    public DiffCacheInfo diffCache(CacheInfo oldCacheInfo, CacheInfo newCacheInfo) {
        DiffCacheInfo result = new DiffCacheInfo();
        if (oldCacheInfo == null || newCacheInfo == null) {
            result.setMode(6);
            return result;
        }
        // Counts change categories found so far; each later block returns mode 6 once this is
        // already above zero.
        int sameNum = 0;
        if (Boolean.compare(oldCacheInfo.getPush_plain(), newCacheInfo.getPush_plain()) != 0
                || compareInts(oldCacheInfo.getMute_start(), newCacheInfo.getMute_start()) != 0
                || compareInts(oldCacheInfo.getMute_end(), newCacheInfo.getMute_end()) != 0
                || oldCacheInfo.isPush_voice() != newCacheInfo.isPush_voice()
                || oldCacheInfo.isPush_shake() != newCacheInfo.isPush_shake()
                || !isSameSet(oldCacheInfo.getStickySids(), newCacheInfo.getStickySids())) {
            sameNum++;
            result.setMode(5);
        }

        //group
        boolean groupFlag = oldCacheInfo.getGroup_id() != null && newCacheInfo.getGroup_id() != null
                && oldCacheInfo.getGroup_id().hashCode() != newCacheInfo.getGroup_id().hashCode();
        if (groupFlag) {
            if (sameNum > 0) {
                result.setMode(6);
                return result;
            }
            // Only keys whose value equals "a" are collected; entries with other values are
            // ignored in the size comparisons below.
            Set<String> oldGroup = new HashSet(oldCacheInfo.getGroup_id().size());
            Set<String> newGroup = new HashSet(newCacheInfo.getGroup_id().size());
            for (Map.Entry<String, String> entry : oldCacheInfo.getGroup_id().entrySet()) {
                if (ImTextUtils.equals(entry.getValue(), "a")) {
                    oldGroup.add(entry.getKey());
                }
            }
            for (Map.Entry<String, String> entry : newCacheInfo.getGroup_id().entrySet()) {
                if (ImTextUtils.equals(entry.getValue(), "a")) {
                    newGroup.add(entry.getKey());
                }
            }
            // Example: old active {g1,g2} and new {g1,g2,g3} give 2+1==3, and removeAll leaves
            // {g3}, so the mode is 2 with sid g3. New {g1,g4,g5} also has size 3, but leaves
            // {g4,g5}, giving mode 6.
            if (oldGroup.size() + 1 == newGroup.size()) {
                //add
                newGroup.removeAll(oldGroup);
                if (newGroup.size() == 1) {
                    sameNum++;
                    result.setMode(2);
                    result.setSid(newGroup.iterator().next());
                } else {
                    result.setMode(6);
                    return result;
                }
            } else if (oldGroup.size() - 1 == newGroup.size()
                    || oldCacheInfo.getGroup_id().size() - 1 == newCacheInfo.getGroup_id().size()) {
                //del
                oldGroup.removeAll(newGroup);
                // Reached when the active count drops by one or the whole map shrinks by one.
                // Example: old {g1:a, g2:x} and new {g1:a} have equal active sets, so removeAll
                // leaves nothing and the result is mode 6.
                if (oldGroup.size() == 1) {
                    sameNum++;
                    result.setMode(4);
                    result.setSid(oldGroup.iterator().next());
                } else {
                    result.setMode(6);
                    return result;
                }
            } else {
                result.setMode(6);
                return result;
            }
        }

        //service
        boolean serviceFlag = oldCacheInfo.getService_id() != null && newCacheInfo.getService_id() != null
                && oldCacheInfo.getService_id().hashCode() != newCacheInfo.getService_id().hashCode();
        // Same scheme as the group block with modes 1 (add) and 3 (remove). Its removal test uses
        // only the active-key counts, not the raw map sizes.
        if (serviceFlag) {
            if (sameNum > 0) {
                result.setMode(6);
                return result;
            }
            Set<String> oldService = new HashSet<>(oldCacheInfo.getService_id().size());
            Set<String> newService = new HashSet<>(newCacheInfo.getService_id().size());
            for (Map.Entry<String, String> entry : oldCacheInfo.getService_id().entrySet()) {
                if (ImTextUtils.equals(entry.getValue(), "a")) {
                    oldService.add(entry.getKey());
                }
            }
            for (Map.Entry<String, String> entry : newCacheInfo.getService_id().entrySet()) {
                if (ImTextUtils.equals(entry.getValue(), "a")) {
                    newService.add(entry.getKey());
                }
            }
            if (oldService.size() + 1 == newService.size()) {
                //add
                newService.removeAll(oldService);
                if (newService.size() == 1) {
                    sameNum++;
                    result.setMode(1);
                    result.setSid(newService.iterator().next());
                } else {
                    result.setMode(6);
                    return result;
                }
            } else if (oldService.size() - 1 == newService.size()) {
                //del
                oldService.removeAll(newService);
                if (oldService.size() == 1) {
                    sameNum++;
                    result.setMode(3);
                    result.setSid(oldService.iterator().next());
                } else {
                    result.setMode(6);
                    return result;
                }
            } else {
                result.setMode(6);
                return result;
            }

        }

        //新旧group只有一方为null
        groupFlag = oldCacheInfo.getGroup_id() == null ^ newCacheInfo.getGroup_id() == null;
        // True when exactly one side's group map is null. An empty new map counts as no change,
        // and a single-entry map is reported by its key whatever that key's value is.
        if (groupFlag) {
            if (sameNum > 0) {
                result.setMode(6);
                return result;
            }
            if (oldCacheInfo.getGroup_id() == null) {
                if (newCacheInfo.getGroup_id().size() == 1) {
                    sameNum++;
                    result.setMode(2);
                    result.setSid(newCacheInfo.getGroup_id().keySet().iterator().next());
                } else if (newCacheInfo.getGroup_id().size() > 1) {
                    result.setMode(6);
                    return result;
                }
            } else {
                if (newCacheInfo.getGroup_id() != null) {
                    result.setMode(6);
                    return result;
                } else {
                    //old group size 1--->null
                    if (oldCacheInfo.getGroup_id().size() == 1) {
                        sameNum++;
                        result.setMode(4);
                        result.setSid(oldCacheInfo.getGroup_id().keySet().iterator().next());
                    } else if (oldCacheInfo.getGroup_id().size() > 1) {
                        result.setMode(6);
                        return result;
                    }
                }
            }
        }
        serviceFlag = oldCacheInfo.getService_id() == null ^ newCacheInfo.getService_id() == null;
        // Service counterpart of the one-side-null group check, using modes 1 and 3.
        if (serviceFlag) {
            if (sameNum > 0) {
                result.setMode(6);
                return result;
            }
            if (oldCacheInfo.getService_id() == null) {
                if (newCacheInfo.getService_id().size() == 1) {
                    sameNum++;
                    result.setMode(1);
                    result.setSid(newCacheInfo.getService_id().keySet().iterator().next());
                } else if (newCacheInfo.getService_id().size() > 1) {
                    result.setMode(6);
                    return result;
                }
            } else {
                if (newCacheInfo.getService_id() != null) {
                    result.setMode(6);
                    return result;
                } else {
                    //old service size 1--->null
                    if (oldCacheInfo.getService_id().size() == 1) {
                        sameNum++;
                        result.setMode(3);
                        result.setSid(oldCacheInfo.getService_id().keySet().iterator().next());
                    } else if (oldCacheInfo.getService_id().size() > 1) {
                        result.setMode(6);
                        return result;
                    }
                }
            }
        }
        if (sameNum > 1) {
            result.setMode(6);
        }
        // When nothing differs, the result keeps DiffCacheInfo's default mode and has no sid set.
        return result;
    }

    /**
     * 可以获得存储对象自定义的某些属性
     */
    @Override
    public String getLocalCommon(String key) {
        // Same lookup as getLocal but against the common database, so it works before any account
        // is logged in. It returns "" when the row is missing or the query fails.
        IMSetting imSetting = null;
        try {
            imSetting = querySetting(key, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imSetting != null ? imSetting.getValue() : "";
    }

    /**
     * Writes to the common database's Setting table; SQL errors are printed and swallowed.
     */
    @Override
    public void saveLocalCommon(String key, String value, String extra) {
        try {
            Dao<IMSetting, Integer> dao = ImCommonHelperAccess.getCommonHelper().getSettingDao();
            dao.executeRaw("replace into Setting (key, value, extra) values (?, ?, ?)", key, value, extra);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveLocalCommon(String key, String value) {
        // Stores an empty extra column.
        saveLocalCommon(key, value, "");
    }
}
