/*
 * Base for report storage, holding a concurrent in-memory deque that subclasses drain into
 * persistent storage. cacheData appends to the deque and calls storageData with force false, while
 * forceStoreData skips the deque entirely.
 */
package com.branoro.agent.agent_log.storage;

import com.branoro.agent.common.logger.ApmLog;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

public abstract class DataStorage<DATA> {

    public String TAG = "Apm.DataStorage";

    public final ConcurrentLinkedDeque<DATA> CACHE = new ConcurrentLinkedDeque<>();

    public static final int DATA_MAX_SIZE = 500; // 本地最大存储数量
    public static final int CACHE_MAX_SIZE = 200; // 缓存最大数量

    public DataStorage() {
    }

    //cache data
    public long lastTime = -1;
    public int ignoreDataCount = 0;

    /**
     * Counts dropped items and reports at most once per ten seconds, giving the count since the
     * last report and then resetting it; for example, drops at 0 s, 4 s and 12 s report 1, then
     * nothing, then 2.
     */
    private void cacheFull() {
        ignoreDataCount++;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime > 10 * 1000) {
            lastTime = currentTime;
            ApmLog.printErrAndReport(TAG, null, "Memory Cache data is full, ignore Data Count :" + ignoreDataCount);
            ignoreDataCount = 0;
        }
    }

    public void cacheData(DATA data) {
        // The strict greater-than lets the deque reach 201 entries before new data is dropped.
        if (CACHE.size() > CACHE_MAX_SIZE) {
            cacheFull();
        } else {
            CACHE.addLast(data);
            storageData(data, false);
        }
    }

    public void forceStoreData(DATA data) {
        storageData(data, true);
    }

    public abstract void storageData(DATA data, boolean force);

    public abstract void flush();

    /**
     * 获取已存储数据
     */
    public abstract Map<String, DATA> getStorageData(int count);

    /**
     * 移除已存储数据
     */
    public abstract int removeStorageData(String[] ids);

    /**
     * 已存储数据数量
     */
    public abstract int dataCount();

    /**
     * 清除旧数据
     */
    public abstract int clean(int count);
}
