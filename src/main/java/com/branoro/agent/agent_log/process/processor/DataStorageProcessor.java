/*
 * Serializes each report to JSON and stores it. Crash and block types are written straight to
 * storage and an immediate upload is scheduled, while all other types go to the in-memory cache
 * for batched storage. The report is then passed on unchanged.
 */
package com.branoro.agent.agent_log.process.processor;

import android.text.TextUtils;

import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;
import com.branoro.agent.agent_log.storage.DataStorage;
import com.branoro.agent.agent_log.storage.JsonDBStorage;
import com.branoro.agent.agent_log.upload.ReportDataManager;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.utils.JsonUtils;

public class DataStorageProcessor extends BaseProcessor {
    public String TAG = "Apm.agent_log.DataStorageProcessor";
    public DataStorage<String> storage;
    public ReportDataManager upload;

    public DataStorageProcessor() {
        this.storage = JsonDBStorage.getInstance();
        this.upload = ReportDataManager.getInstance();
    }

    /**
     * Returns true only for the seven listed crash and block types, which bypass the cache; a null
     * type or any other type returns false, so process falls back to caching.
     */
    private boolean processException(ReportData data) {
        final TYPE type = data.getSmalltype();
        if (type == null) {
            return false;
        }
        switch (type) {
            case app_hang_crash:
            case app_metric_crash:
            case app_oom_crash:
            case app_usual_crash:
            case app_native_crash:
            case app_oom_block:
            case app_usual_block: {
                String cache = JsonUtils.toJson(data);
                storage.forceStoreData(cache);
                // 异常数据立即写入并上传
                upload.forceUploadDataDelayed(0L);
                return true;
            }
        }
        return false;
    }

    @Override
    public void process(ReportData data) {
        if (!processException(data)) {
            String cache = JsonUtils.toJson(data);
            // An empty serialization is dropped rather than cached.
            if (!TextUtils.isEmpty(cache)) storage.cacheData(cache);
        }
        next(data);
    }
}
