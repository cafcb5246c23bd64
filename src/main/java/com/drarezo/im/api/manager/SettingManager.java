package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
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

public interface SettingManager {
    /** The manager MIMClient holds for the logged-in user. */
    static SettingManager get() {
        return MIMClient.getManager(SettingManager.class);
    }

    boolean authDbKey(String key);
    void rekey(String oldKey, String newKey);
    void decryptToPlaintextDb(String key);
    void encryptPlaintextDb(String key);
    void saveLocal(String key, String content);
    void saveLocal(String key, String content, String extra);
    String getLocal(String key);
    IMSetting getLocalSetting(String key);
    void saveCacheInfo(CacheInfo cacheInfo);
    CacheInfo getCacheInfo();
    boolean isMuteAlerts();
    void setMuteAlerts(boolean muteAlerts);
    boolean isFirstCache();
    void syncCache(@NonNull CacheInfo cacheInfo) throws ImResponseException;
    DiffCacheInfo diffCache(CacheInfo oldCacheInfo, CacheInfo newCacheInfo);
    String getLocalCommon(String key);
    void saveLocalCommon(String key, String value, String extra);
    void saveLocalCommon(String key, String value);
}
