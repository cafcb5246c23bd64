/*
 * Persists JSON report strings to SQLite through a single background handler thread. Normal data
 * waits in the inherited deque: each cached item posts a queue message that writes batches of 50
 * once 30 or more are waiting, and a delayed message writes a batch 30 seconds later. Forced data
 * is saved synchronously on the caller's thread. Going to the background or a crash triggers
 * flush, which cancels pending messages and posts an immediate write.
 */
package com.branoro.agent.agent_log.storage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.agent.agent_log.db.SqliteHelper;
import com.branoro.agent.common.AppActiveDelegate;
import com.branoro.agent.common.callback.CrashCallback;
import com.branoro.agent.common.logger.ApmLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

public class JsonDBStorage extends DataStorage<String> {
    public String TAG = "Apm.JsonDBStorage";
    /**
     * Lazily created singleton using double-checked locking; volatile lets other threads see only
     * a fully constructed instance.
     */
    public static volatile JsonDBStorage instance;
    public final SqliteHelper sqliteHelper;
    public final StorageTask task;

    public final int TASK_QUEUE = 1;
    public final int TASK_FORCE = 2;

    /**
     * A one-element array reused so that a single forced string can go through the array-based
     * save call.
     */
    public final String[] forceData = new String[1];

    public JsonDBStorage() {
        HandlerThread thread = new HandlerThread("data_storage");
        thread.start();
        task = new StorageTask(thread.getLooper());
        sqliteHelper = SqliteHelper.getInstance();
        // Registered at construction, so flush runs whenever the app leaves the foreground or a
        // crash callback fires, for the life of this singleton.
        AppActiveDelegate.INSTANCE.addListener((foreground) -> {
            if (!foreground) {
                flush();
            }
        });
        CrashCallback.addCrashCallbackListener(type -> {
            this.flush();
        });
    }

    public static JsonDBStorage getInstance() {
        if (instance == null) {
            synchronized (JsonDBStorage.class) {
                if (instance == null) {
                    instance = new JsonDBStorage();
                }
            }
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    /**
     * Queued items needed before batch writes start, the delay in milliseconds for the timed
     * write, and the most rows saved per write.
     */
    public static final int STORAGE_THRESHOLD = 30;
    public static final int STORAGE_DELAY_TIME = 30 * 1000;
    public static final int BATCH_SIZE = 50;

    /**
     * Cached row count, where -1 means unknown; an unknown count makes checkCount query the
     * database.
     */
    public int dataSize = -1;

    /**
     * Trusts the cached count when it is known and below the limit; otherwise it recounts from the
     * database, which also refreshes dataSize.
     */
    private boolean checkCount() {
        if (dataSize >= 0 && dataSize < DATA_MAX_SIZE) {
            return true;
        } else {
            return dataCount() < DATA_MAX_SIZE;
        }
    }

    @Override
    public void storageData(String data, boolean force) {
        if (force) {
            if (!TextUtils.isEmpty(data)) {
                ApmLog.i(TAG, "force Data Storage.");
                forceData[0] = data;
                sqliteHelper.saveDataArray(forceData);
            }
        } else {
            task.sendEmptyMessage(TASK_QUEUE);
            // The delayed write is posted only if none is pending, so a steady stream of data does
            // not keep pushing it back; it fires 30 s after the first item cached while none was
            // pending.
            if (!task.hasMessages(TASK_FORCE)) {
                task.sendEmptyMessageDelayed(TASK_FORCE, STORAGE_DELAY_TIME);
            }
        }
    }

    @Override
    public void flush() {
        // Clears every pending queue and delayed message before posting an immediate write, so
        // that write runs next on the handler thread. It stores at most one batch of 50.
        task.removeCallbacksAndMessages(null);
        task.sendEmptyMessage(TASK_FORCE);
    }

    @Override
    public Map<String, String> getStorageData(int count) {
        return sqliteHelper.queryData(count);
    }

    @Override
    public int removeStorageData(String[] ids) {
        int del = sqliteHelper.deleteByIds(ids);
        dataSize -= del;
        return del;
    }

    @Override
    public int dataCount() {
        dataSize = sqliteHelper.count();
        return dataSize;
    }

    @Override
    public int clean(int count) {
        int del = sqliteHelper.deleteCount(count);
        ApmLog.printErrAndReport(TAG, null, "Data storage has reached MAX, Delete [" + del + "] data");
        dataSize -= count;
        return del;
    }

    @NBSInstrumented
    public class StorageTask extends Handler {
        public StorageTask(Looper looper) {
            super(looper);
        }

        /**
         * Batch buffer reused on the handler thread. It is nulled before each fill, so a short
         * batch leaves nulls after its last entry.
         */
        public final String[] data = new String[BATCH_SIZE];

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case TASK_QUEUE:
                    queueStorage();
                    break;
                case TASK_FORCE:
                    /**
                     * sdk 延迟、阈值写入
                     */
                    storage();
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        private void queueStorage() {
            // For example, with 75 queued items this writes 50 and leaves 25, which is below 30,
            // so those wait for the delayed write.
            while (!CACHE.isEmpty() && CACHE.size() >= STORAGE_THRESHOLD) {
                storage();
            }
        }

        private void storage() {
            ApmLog.i(TAG, "Caching Data Storage." + CACHE.size());
            // 数据超过上限 删除部分旧数据
            if (!checkCount()) {
                // Called with 250, half of the 500 limit.
                clean(DATA_MAX_SIZE / 2);
            }
            for (int i = 0; i < BATCH_SIZE; i++) {
                data[i] = null;
            }
            int i = 0;
            for (; i < BATCH_SIZE; i++) {
                String log = CACHE.pollFirst();
                if (log == null) {
                    break;
                }
                data[i] = log;
            }
            if (i > 0) {
                // The cached count is advanced by the number written, so the next checkCount can
                // skip a database query.
                dataSize += i;
                sqliteHelper.saveDataArray(data);
            } else {
                ApmLog.i(TAG, "CACHE is empty");
            }
        }
    }

}
