/*
 * Measures how much storage the app uses and reports it as a breakdown. The constructor does all
 * the work through getInfo. On API 26 and later it asks StorageStatsManager for the APK size. It
 * then adds up the sizes of the internal and external data and cache directories and derives the
 * data, total, percentage and "other" figures from them. The public fields are filled once, at
 * construction, and getJsonStringInfo and toString only read them.
 */
package com.branoro.agent.trace.disk;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.utils.ConvertUtils;
import com.branoro.agent.common.utils.FileUtils;
import com.branoro.agent.common.utils.PathUtils;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 描述：AppSize的相关信息
 */
public class AppSpaceInfo {
    public long apkBytes;
    public long cacheBytes;
    public long dataBytes;
    public long totalBytes;
    public int totalPercent;
    public long otherBytes;

    /**
     * Measures straight away, so a new instance is a snapshot taken at construction; on API 26 and
     * later it uses the application context from ApmEnv.
     */
    public AppSpaceInfo() {
        getInfo();
    }

    public void getAppSize(Context context) {
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private long getApkBytes(Context context) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // 仅查询第一个存储卷
        Iterator<StorageVolume> iterator = storageManager.getStorageVolumes().iterator();
        // Only the first volume is asked; with no volumes the result is 0.
        if (iterator.hasNext()) {
            String uuidStr = iterator.next().getUuid();
            // A null UUID marks the primary volume, which StorageManager addresses as
            // UUID_DEFAULT.
            UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
            // A -1 from getUid is passed to the query unchanged; any exception from the query is
            // caught and 0 is returned.
            int uid = getUid(context, context.getPackageName());
            try {
                StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
                return storageStats.getAppBytes();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getAppSizeO(Context context) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        // Each volume overwrites the same fields, so the last volume whose query succeeds decides
        // the values. dataBytes excludes cache, and totalBytes is app plus data.
        for (StorageVolume item : volumes) {
            String uuidStr = item.getUuid();
            UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
            int uid = getUid(context, context.getPackageName());
            try {
                StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
                apkBytes = storageStats.getAppBytes();
                cacheBytes = storageStats.getCacheBytes();
                dataBytes = storageStats.getDataBytes() - storageStats.getCacheBytes();
                totalBytes = storageStats.getAppBytes() + storageStats.getDataBytes();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getInfo() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            apkBytes = getApkBytes(ApmEnv.getApplication());
        } else {
            apkBytes = 0;
        }
        final long dataBytesExt = getPathLengthByCheckExists(PathUtils.getInternalAppDataPath());
        final long cacheBytesExt = getPathLengthByCheckExists(PathUtils.getInternalAppCachePath());
        // The native library folder under internal data is measured separately so it can be
        // subtracted from the data figure.
        final long libSize = getPathLengthByCheckExists(PathUtils.getInternalAppDataPath() + "/lib");
        long dataSize = getPathLengthByCheckExists(PathUtils.getExternalAppDataPath());
        long cacheSize = getPathLengthByCheckExists(PathUtils.getExternalAppCachePath());
        cacheBytes = cacheBytesExt + cacheSize;
        //data = 内部data-lib+外部data-cache
        dataBytes = dataBytesExt - libSize + dataSize - cacheBytes;
        totalBytes = apkBytes + dataBytes + cacheBytes;
        //应用占总空间百分比
        totalPercent = (int) Math.ceil(totalBytes * 100.0 / (FileUtils.getFsTotalSize(PathUtils.getInternalAppFilesPath()) + FileUtils.getFsTotalSize(PathUtils.getExternalAppFilesPath())));
        // Equals apkBytes + dataBytes, the total without cache.
        otherBytes = totalBytes - cacheBytes;
    }

    /**
     * A missing path or a plain file counts as 0, so absent external storage adds nothing.
     */
    private long getPathLengthByCheckExists(String path) {
        if (FileUtils.isDir(path)) {
            return FileUtils.getLength(path);
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 when the package can't be found.
     */
    private int getUid(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Values are human-readable size strings from ConvertUtils rather than raw byte counts; the
     * percentage carries a "%" suffix.
     */
    public JsonObject getJsonStringInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("apkBytes", ConvertUtils.byte2FitMemorySize(apkBytes));
        jsonObject.addProperty("otherBytes", ConvertUtils.byte2FitMemorySize(otherBytes));
        jsonObject.addProperty("cacheBytes", ConvertUtils.byte2FitMemorySize(cacheBytes));
        jsonObject.addProperty("dataBytes", ConvertUtils.byte2FitMemorySize(dataBytes));
        jsonObject.addProperty("totalBytes", ConvertUtils.byte2FitMemorySize(totalBytes));
        jsonObject.addProperty("totalPercent", totalPercent + "%");
        return jsonObject;
    }

    @Override
    public String toString() {
        return "AppSpaceInfo{" +
                "apkBytes=" + apkBytes +
                ", cacheBytes=" + cacheBytes +
                ", dataBytes=" + dataBytes +
                ", totalBytes=" + totalBytes +
                ", totalPercent=" + totalPercent +
                ", otherBytes=" + otherBytes +
                '}';
    }
}
