/*
 * Turns app events (crashes, JSON events, timed ranges, reported issues and integer key-value
 * metrics) into ReportData objects and passes them to the DataProcessor pipeline on one background
 * handler thread. Crash, JSON-event, range-end and issue reports are posted as EVENT_TRACKER_DATA
 * messages and processed one at a time, in order. A range is held in rangeEventMap from
 * onRangeStart until onRangeEnd is called with the key onRangeStart returned. Integer metrics are
 * merged per key in kvEventMap and flushed together by a delayed EVENT_KV message. Callers reach
 * everything through the lazily created singleton.
 */
package com.branoro.agent.agent_log.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.branoro.agent.agent_log.AgentDataReportPlugin;
import com.branoro.agent.agent_log.model.EventKV;
import com.branoro.agent.agent_log.model.EventRange;
import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.utils.EventKeyValidation;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.report.Issue;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DataCenter {
    public static final String TAG = "Apm.agent_log.DataCent";
    /**
     * Assigned only inside getInstance's synchronized block; volatile so a thread passing the
     * unlocked null check sees a fully built object.
     */
    public static volatile DataCenter instance;
    /**
     * Bound to the data_center looper, so handleMessage and everything it calls run on that
     * thread.
     */
    public DataCenterTask task;
    /**
     * 最大长度
     */
    public final int MAX_SIZE = 1000;
    /**
     * 延迟1分钟上报
     */
    public final int KV_EVENT_DELAY = 1000 * 60;
    /**
     * 指标数据
     */
    public final int EVENT_KV = 1;
    /**
     * 链路跟踪数据
     */
    public final int EVENT_TRACKER_DATA = 2;

    /**
     * Keyed by mainType + subType; an entry lives from onRangeStart until onRangeEnd removes it.
     */
    public final Map<String, EventRange> rangeEventMap;
    /**
     * Keyed by metric key; the handler empties it each time an EVENT_KV message is handled.
     */
    public final Map<String, EventKV> kvEventMap;

    public DataProcessor dataProcessor;

    public DataCenter() {
        rangeEventMap = new ConcurrentHashMap<>();
        kvEventMap = new ConcurrentHashMap<>();
        // A single thread serves every message, so pipeline runs never overlap and follow the
        // order messages were queued.
        HandlerThread handlerThread = new HandlerThread("data_center");
        handlerThread.start();
        task = new DataCenterTask(handlerThread.getLooper());
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each building one.
     */
    public static DataCenter getInstance() {
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 批量上报
     */
    private ArrayList<HashMap<String, Object>> getKVReportData(Map<String, EventKV> kvEventMap) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Each key is removed as it is read, so a value set after its entry was taken starts a new
        // entry for the next batch. Entries whose data comes back null or empty are dropped from
        // the list.
        for (String key : this.kvEventMap.keySet()) {
            EventKV eventKV = this.kvEventMap.remove(key);
            if (eventKV != null) {
                HashMap<String, Object> data = eventKV.getHashMapDataAndRecycle();
                if (data != null && !data.isEmpty()) {
                    list.add(data);
                }
            }
        }
        return list;
    }

    /**
     * 拦截器层处理
     */
    private void processData(ReportData data) {
        // Only handleMessage calls this, so the lazy lookup always happens on the handler thread.
        if (dataProcessor == null) {
            dataProcessor = DataProcessor.getInstance();
        }
        dataProcessor.processData(data);
    }

    /**
     * The message goes out as EVENT_TRACKER_DATA, so every event posted here reaches processData on the
     * handler thread, in posting order.
     */
    private void sendProcessMsg(ReportData data) {
        Message message = Message.obtain();
        message.obj = data;
        message.what = EVENT_TRACKER_DATA;
        task.sendMessage(message);
    }

    public void onCrashEvent(String fileUrlPath, String type, JSONObject jsonObject) {
        // Both the file path and the type must be non-empty; otherwise the event is only logged
        // and nothing is queued.
        if (!TextUtils.isEmpty(fileUrlPath) && !TextUtils.isEmpty(type)) {
            ReportData data = ReportData.obtain();
            data.setSmalltype(TYPE.app_usual_crash);
            data.setCrashType(type);
            data.setFileUrlPath(fileUrlPath);
            // The display name depends on type: "java" and "native" get their own names, and any
            // other value gets the generic crash name.
            if (type.equals("java")) {
                data.setName("Java 崩溃");
            } else if (type.equals("native")) {
                data.setName("native 崩溃");
            } else {
                data.setName("崩溃");
            }
            sendProcessMsg(data);
        } else {
            ApmLog.i(TAG, "Invalid Crash parameters ！！");
        }
    }

    public boolean onEvent(String key, JSONObject jsonObject) {
        if (!AgentDataReportPlugin.getInstance().getEventEnable()) {
            ApmLog.d(TAG, "Custom event closed, unable to collect data.");
            return false;
        }

        if (!EventKeyValidation.fieldValidation(key)) {
            ApmLog.i(TAG, "Key format validation failed!");
            return false;
        }

        // The check runs before the insert, so at 1000 entries a new key still passes and the map
        // can reach 1001.
        if (kvEventMap.size() > MAX_SIZE) {
            ApmLog.i(TAG, "KV Event Cache full！！");
            return false;
        }

        if (jsonObject == null) {
            ApmLog.i(TAG, "params is NULL！！");
            return false;
        }
        // Copies every non-null value from the JSON object. A JSON object with no keys leaves the
        // map empty, and the next check rejects it.
        HashMap<String, Object> hashMap = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String k = iterator.next();
            Object v = jsonObject.opt(k);
            if (v != null) hashMap.put(k, v);
        }
        if (hashMap.isEmpty()) {
            ApmLog.i(TAG, "params is EMPTY！！");
            return false;
        }
        ReportData data = ReportData.obtain();
        data.setSmalltype(TYPE.app_range);
        data.setMainType(key);
        data.setSubType("");
        data.setType("200");
        data.addParams("message", hashMap);
        sendProcessMsg(data);
        return true;
    }

    /**
     * Synchronized with onRangeStart so a lookup-and-insert there cannot interleave with the
     * removal here.
     */
    public synchronized void onRangeEnd(String subType, int type, JSONObject jsonObject) {
        if (!AgentDataReportPlugin.getInstance().getEventEnable()) {
            ApmLog.d(TAG, "Custom event closed, unable to collect data.");
            return;
        }

        if (TextUtils.isEmpty(subType)) {
            ApmLog.i(TAG, "id is null , Invalid data ！！");
            return;
        }

        // Removing the entry makes the end one-shot: a second call with the same key, or an
        // unknown key, does nothing.
        EventRange eventRange = rangeEventMap.remove(subType);
        if (eventRange != null) {
            eventRange.addParams(jsonObject);
            ReportData data = ReportData.obtain();
            eventRange.attachTo(data);
            data.setSmalltype(TYPE.app_range);
            // Only non-empty values are applied, so empty ones leave data as attachTo set it.
            if (!TextUtils.isEmpty(eventRange.getMainType())) {
                data.setMainType(eventRange.getMainType());
            }

            if (!TextUtils.isEmpty(eventRange.getSubType())) {
                data.setSubType(eventRange.getSubType());
            }

            // The int is stored as text, e.g. 3 becomes "3".
            data.setType("" + type);
            data.setElapsedTime(eventRange.getElapsedTime());
            data.setElapsedRange(eventRange.getData());
            data.addParams("message", eventRange.getParams());
            sendProcessMsg(data);
        }
    }

    /**
     * Returns the key the caller must later pass to onRangeEnd, or "" when the range is refused.
     */
    public synchronized String onRangeStart(String mainType, String subType, JSONObject jsonObject) {
        if (!AgentDataReportPlugin.getInstance().getEventEnable()) {
            ApmLog.d(TAG, "Custom event closed, unable to collect data.");
            return "";
        }

        if (!EventKeyValidation.fieldValidation(mainType)) {
            ApmLog.i(TAG, "mainType format validation failed!");
            return "";
        }

        if (!EventKeyValidation.fieldValidation(subType)) {
            ApmLog.i(TAG, "subType format validation failed!");
            return "";
        }


        // As with the KV cache, the size is checked before the insert, so the map can hold one
        // entry past MAX_SIZE.
        if (rangeEventMap.size() > MAX_SIZE) {
            ApmLog.i(TAG, "Range Event Cache full！！");
            return "";
        }

        // Keys are plain concatenation, e.g. "page" + "load" gives "pageload".
        String key = mainType + subType;
        EventRange eventRange = rangeEventMap.get(key);
        if (eventRange == null) {
            eventRange = EventRange.obtain();
            rangeEventMap.put(key, eventRange);
        } else {
            // A start for a key that is still open reuses its range and records another time point
            // instead of replacing it.
            eventRange.addTime();
        }
        eventRange.addParams(jsonObject);
        eventRange.setMainType(mainType);
        eventRange.setSubType(subType);
        return key;
    }

    public void onReportIssue(Issue issue) {
        if (issue == null) {
            ApmLog.e(TAG, "Issue Data is NULL");
            return;
        }
        // The issue is wrapped and sent down the same tracker path as the other reports.
        ReportData data = ReportData.obtain(issue);
        sendProcessMsg(data);
    }

    public boolean onEvent(String key, Integer value) {
        if (!AgentDataReportPlugin.getInstance().getEventEnable()) {
            ApmLog.d(TAG, "Custom event closed, unable to collect data.");
            return false;
        }

        if (!EventKeyValidation.fieldValidation(key)) {
            ApmLog.i(TAG, "Key format validation failed!");
            return false;
        }

        if (kvEventMap.size() > MAX_SIZE) {
            ApmLog.i(TAG, "KV Event Cache full！！");
            return false;
        }

        //合并缓存，1分钟后上报
        EventKV eventKV = kvEventMap.get(key);
        // New keys get a pooled EventKV; repeated keys update the same object until the next
        // flush.
        if (eventKV == null) {
            eventKV = EventKV.obtain();
            eventKV.setKeyName(key);
            kvEventMap.put(key, eventKV);
        }
        eventKV.setValue(value);
        // Only one EVENT_KV message is pending at a time. The first metric after a flush starts
        // the 60,000 ms timer, and metrics arriving before it fires go into the same batch.
        if (!task.hasMessages(EVENT_KV)) {
            task.sendEmptyMessageDelayed(EVENT_KV, KV_EVENT_DELAY);
        }
        return true;
    }

    @NBSInstrumented
    public class DataCenterTask extends Handler {
        public DataCenterTask(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // EVENT_KV builds one batched app_kv report from every cached metric.
            // EVENT_TRACKER_DATA forwards the queued report. Any other code is ignored.
            switch (msg.what) {
                case EVENT_KV:
                    ArrayList<HashMap<String, Object>> list = getKVReportData(kvEventMap);
                    // If every entry was empty, nothing is sent for this flush.
                    if (list != null && !list.isEmpty()) {
                        ReportData data = ReportData.obtain();
                        data.setName("KV monitor");
                        data.setSmalltype(TYPE.app_kv);
                        data.setStepname("键值监控");
                        data.setMessage(list);
                        processData(data);
                    }
                    break;
                case EVENT_TRACKER_DATA:
                    // Guards against messages with this code that carry no ReportData; those are
                    // logged and skipped.
                    if (msg.obj instanceof ReportData) {
                        processData((ReportData) msg.obj);
                    } else {
                        ApmLog.e(TAG, "Tracker Data invalid");
                    }
                    break;
            }

            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    }


}
