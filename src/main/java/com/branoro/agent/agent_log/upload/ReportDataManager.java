/*
 * Queues uploads of stored report records and of single payloads onto one background handler
 * thread. Construction starts the "ReportData" thread and schedules the first batch run after 10
 * s. Each batch run reads up to 50 stored records, wraps them with the report header and sends
 * them; records are deleted from storage only in the success callback. The run then schedules the
 * next one 60 s later. Immediate uploads travel as TYPE_IMMEDIATE messages and report their
 * outcome through a callback without touching storage. Messages are handled one at a time on that
 * thread, in queue order.
 */
package com.branoro.agent.agent_log.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.agent.agent_log.model.ReportHeader;
import com.branoro.agent.agent_log.storage.DataStorage;
import com.branoro.agent.agent_log.storage.JsonDBStorage;
import com.branoro.agent.common.AgentSelf;
import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.http.ReportDataApi;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：数据上报管理类，管理事件和统计上报
 * 设计思路：
 * 1、对外提供立即上报的方法，通过回调返回
 * 2、内部的延时上报，才会去通过数据库删除上报成功的数据
 */

public class ReportDataManager {
    public String TAG= "Apm.agent_log.ReportDataManager";

    /**
     * Repeat interval in milliseconds (60 000 ms = 60 s) used by uploadDataDelayed;
     * forceUploadDataDelayed takes its own delay instead.
     */
    public final int delayTime = 1000 * 60;//默认延时异步上报
    /**
     * 10 000 ms = 10 s, used only by the constructor for the first batch run.
     */
    public final int firstDelayTime = 1000 * 10;//首次延时异步上报
    /**
     * Upper bound on the number of records read from storage per batch run.
     */
    public final int batchSize = 50;//每次上报数据的条数
    /**
     * Message codes that handleMessage switches on; the two values must stay distinct.
     */
    public final int TYPE_DELAYED = 1;//延时上报
    public final int TYPE_IMMEDIATE = 2;//立刻上报
    public DataStorage<String> storage = JsonDBStorage.getInstance();

    /**
     * Bound to the background looper, so every upload runs off the calling thread.
     */
    public final Task task;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile ReportDataManager instance;

    public ReportDataManager() {
        HandlerThread handlerThread = new HandlerThread("ReportData");
        handlerThread.start();
        // The handler must exist before the first run is scheduled on the next line.
        task = new Task(handlerThread.getLooper());

        forceUploadDataDelayed(firstDelayTime);
    }

    /**
     * Double-checked locking: only the first caller builds the instance and starts the thread;
     * later callers skip the lock.
     */
    public static ReportDataManager getInstance() {
        if (instance == null) {
            synchronized (ReportDataManager.class) {
                if (instance == null) {
                    instance = new ReportDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 立刻进行数据的延时上报
     */
    public void forceUploadDataDelayed(long delayTime) {
        // Replaces any pending batch run, so the next run happens exactly after the given delay;
        // e.g. a delay of 0 runs a batch as soon as the thread is free. By contrast,
        // uploadDataDelayed keeps an existing pending run.
        if (task.hasMessages(TYPE_DELAYED)) {
            task.removeMessages(TYPE_DELAYED);
        }
        task.sendEmptyMessageDelayed(TYPE_DELAYED, delayTime);
    }

    /**
     * 立刻上传数据到服务
     */
    public void uploadData(String data, UploadCallback callback) {
        Message message = Message.obtain();
        message.what = TYPE_IMMEDIATE;
        // The callback rides in obj; handleMessage rejects the message with a log if it is not an
        // UploadCallback, including when it is null.
        message.obj = callback;
        Bundle bundle = new Bundle();
        // The key "data" must match the key read back in handleMessage.
        bundle.putString("data", data);
        message.setData(bundle);
        task.sendMessage(message);
    }


    /**
     * Receives the same payload string that was passed to uploadData, together with the outcome.
     */
    public interface UploadCallback {
        void onResult(boolean isSuccess, String data);
    }


    @NBSInstrumented
    public class Task extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        /**
         * One API object serves both the batch path and the immediate path.
         */
        public ReportDataApi reportDataModel = new ReportDataApi();

        public Task(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (message.what) {
                case TYPE_DELAYED:
                    // Drops any duplicate queued run. The queue then holds no TYPE_DELAYED, so
                    // uploadDataDelayed always schedules the next run 60 s later.
                    removeMessages(TYPE_DELAYED);
                    uploadDelayed();
                    //延时上报
                    uploadDataDelayed();
                    break;
                case TYPE_IMMEDIATE:
                    if (message.obj instanceof UploadCallback) {
                        // A missing "data" entry defaults to "", which uploadImmediate then
                        // rejects as empty.
                        uploadImmediate(message.getData().getString("data", ""), (UploadCallback) message.obj);
                    } else {
                        ApmLog.i(TAG,"Upload Data Format Error");
                    }
                    break;
                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        //定时同步数据
        private void uploadDelayed() {
            Map<String, String> storageData = storage.getStorageData(batchSize);
            // With null or no stored records nothing is sent, but handleMessage still reschedules
            // the next run.
            if (storageData != null && storageData.size() > 0) {

                ReportHeader reportHeader = ReportHeader.getInstance();
                String jsonToSave = reportHeader.toJsonByString(storageData.values());//转成带头部的json

                // The storage keys are sent along as local ids so the success callback can name
                // exactly which records to delete.
                reportDataModel.reportData(jsonToSave, storageData.keySet().toArray(new String[]{}),new ReportDataApi.ResultCallBack() {
                    @Override
                    public void success(String[] localIds) {
                        ApmLog.i(TAG,"Delayed data upload Success , total of :"+localIds.length);
                        // On error nothing is removed, so the same records are read and retried on
                        // a later run.
                        storage.removeStorageData(localIds);
                    }

                    @Override
                    public void error(String message, int code) {
                        // The self-error report is sent only when a network is available; the
                        // failure is logged either way.
                        if(NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO) {
                            //应用自身接口异常监控 同步数据异常
                            AgentSelf.reportError(ApmEnv.getRequestDomain() + "/web-endpoint/app/report" + (storageData.size() > 0 ? ":[" + storageData.size() + "]" : ""), message);
                        }
                        ApmLog.e(TAG,"Delayed data upload failed , code:"+code+"  message:"+message);
                    }
                });
            }
        }


        //立刻上报
        private void uploadImmediate(String data, UploadCallback callback) {
            // For null or empty data only a log is written and the callback is never invoked.
            if (!TextUtils.isEmpty(data)) {
                //Json格式数据，支持批量上传
                Map<String, String> map = new HashMap<String, String>() {
                    {//立刻上传数据
                        // The payload gets a single empty key, so nothing is removed from storage
                        // on success.
                        put("", data);
                    }
                };
                ReportHeader eventHeader = ReportHeader.getInstance();
                String jsonToSave = eventHeader.toJsonByString(map.values());//转成带头部的json

                reportDataModel.reportData(jsonToSave, map.keySet().toArray(new String[]{}),new ReportDataApi.ResultCallBack() {
                    @Override
                    public void success(String[] localIds) {
                        ApmLog.i(TAG,"Immediate data upload Success , total of : 1");
                        callback.onResult(true,data);
                    }

                    @Override
                    public void error(String message, int code) {
                        // Without a network, the error is neither reported nor logged, but the
                        // callback below still receives false.
                        if(NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO) {
                            //应用自身接口异常监控 即时数据异常
                            AgentSelf.reportError(ApmEnv.getRequestDomain() + "/web-endpoint/app/report", message);
                            ApmLog.e(TAG,"Immediate data upload failed , code:"+code+"  message:"+message);
                        }
                        callback.onResult(false,data);
                    }
                });

            }else{
                ApmLog.i(TAG,"Upload Data is NULL");
            }
        }
    }

    public void uploadDataDelayed() {
        // Leaves an already pending run untouched, so repeated calls never push the next run
        // later.
        if (task.hasMessages(TYPE_DELAYED)) {
            return;
        }
        task.sendEmptyMessageDelayed(TYPE_DELAYED, delayTime);
    }


}
