/*
 * Uploads the analytics entries that MopImpl stores. It is a HandlerThread whose idle handler runs
 * each time its message queue empties. With more than one stored entry, it waits until 30 seconds
 * have passed since the last batch. It then groups all entries by topic into {topic, data[]}
 * objects, Snappy-compresses the JSON array and posts it as a multipart file. With exactly one
 * entry, it sends that entry alone. Entries are removed only after a successful reply, and every
 * error is logged.
 */
package com.drarezo.mop.internal;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.model.MopMsgParam;
import com.drarezo.snappy.Snappy;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

class MopJobThread extends HandlerThread implements MessageQueue.IdleHandler {

    private static final String TAG = MopJobThread.class.getSimpleName();

    MopClient mopClient;

    private final MopImpl mop;

    /**
     * Minimum spacing between batch uploads: 30,000 ms.
     */
    private static final long DEFAULT_PERIOD = 30 * 1000;

    /**
     * When a batch upload fails, keys beyond this many are deleted and the rest are kept for the
     * next try.
     */
    private static final int MAX_RECORD_COUNT = 10000;

    /**
     * Set at construction, so the first batch also waits at least 30 seconds after the thread is
     * created.
     */
    private long lastBatchReport = System.currentTimeMillis();

    MopJobThread(MopImpl mop) {
        super(TAG, 10);
        this.mop = mop;
        // Retrofit client for MopImpl's host, used for both batch and single sends.
        this.mopClient = new HttpClientFactory.Builder().url(mop.host).build(MopClient.class);
    }

    @Override
    protected void onLooperPrepared() {
        // Registering here places the idle handler on this thread's own queue, once its looper
        // exists.
        Looper.myQueue().addIdleHandler(this);
    }

    @Override
    public boolean queueIdle() {
        try {
            if (mop.getMmkv() != null) {
                Exception packet = null;
                if (mop.getMmkv().size() > 1) {
                    String[] keys = mop.getMmkv().allKeys();
                    if (keys == null) {
                        return true;
                    }

                    long currentTime = System.currentTimeMillis();
                    // Example: last batch at t=0 and idle at t=12 s, so the method returns without
                    // sending. Idle handlers only run when the queue goes idle, so the batch goes
                    // out on a later wake-up after t=30 s.
                    if (currentTime - lastBatchReport < DEFAULT_PERIOD) {
                        return true;
                    }
                    lastBatchReport = currentTime;

                    Map<String, JSONObject> groupTopicMsgMap = new HashMap<>();
                    for (String key : keys) {
                        String value = mop.getMmkv().getString(key, null);
                        // prepareMsg never returns null. Index 0 is a topic string, possibly
                        // empty, and index 1 is a JSONObject or null.
                        Object[] result = prepareMsg(value);

                        String topic = result[0].toString();
                        JSONObject jsonObject = (JSONObject) result[1];

                        // Entries that fail to parse or lack a topic are left out of the batch.
                        // They are still deleted on success, because the removal loop covers all
                        // keys.
                        if (jsonObject != null && !TextUtils.isEmpty(topic)) {
                            JSONObject entryObj = groupTopicMsgMap.get(topic);
                            if (entryObj == null) {
                                entryObj = new JSONObject();
                                entryObj.put("topic", topic);

                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(jsonObject);

                                entryObj.put("data", jsonArray);

                                groupTopicMsgMap.put(topic, entryObj);
                            } else {
                                JSONArray jsonArray = entryObj.optJSONArray("data");
                                jsonArray.put(jsonObject);
                            }
                        }
                    }

                    JSONArray cachedMsg = new JSONArray();
                    for (JSONObject json : groupTopicMsgMap.values()) {
                        cachedMsg.put(json);
                    }

                    // The compressed payload is sent as a form part named "file" with the filename
                    // "file".
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", RequestBody.create(MediaType.parse("multipart/form-data"), Snappy.compress(cachedMsg.toString())));
                    // A synchronous call is used because this runs on the worker thread, not the
                    // main thread.
                    Response<Result> response = mopClient.batchMsg(body).execute();
                    // HTTP failure, an empty body, and a server-side failure code are each
                    // collected into packet, then handled together below.
                    if (!response.isSuccessful()) {
                        packet = new HttpException(response);
                    } else {
                        if (response.body() == null) {
                            packet = new IllegalArgumentException("response body is null");
                        } else if (!response.body().isSuccess()) {
                            packet = new McHttpException(response.body().getCode(), response.body().getMsg());
                        }
                    }

                    if (packet != null) {
                        if (keys.length > MAX_RECORD_COUNT) {
                            // Example: 10,500 keys means indices 10000 to 10499 are deleted, and
                            // 10,000 stay for retry.
                            for (int i = MAX_RECORD_COUNT; i < keys.length; i++) {
                                String key = keys[i];
                                mop.getMmkv().remove(key);
                            }
                        }
                        // Rethrown only so the outer catch logs it; the kept entries are retried
                        // on a later idle pass.
                        throw packet;
                    } else {
                        for (String key : keys) {
                            mop.getMmkv().remove(key);
                        }
                    }

                } else {
                    if (mop.getMmkv().size() > 0) {
                        String key = mop.getMmkv().allKeys()[0];
                        // Only the three known topic prefixes are sent one by one. Any other
                        // single key stays stored until more entries trigger the batch path, which
                        // has no prefix filter.
                        if (!key.startsWith("app_action") && !key.startsWith("h5_action") && !key.startsWith("user_custom_action")) {
                            return true;
                        }
                        String value = mop.getMmkv().getString(key, null);
                        Object[] result = prepareMsg(value);

                        String topic = result[0].toString();


                        // An entry that fails to parse is not sent but is still removed below. A
                        // failed send throws before removal, so the entry stays.
                        if (result[1] != null && !TextUtils.isEmpty(topic)) {
                            Response<Result> response = mopClient.sendMsg(new MopMsgParam(topic, result[1].toString())).execute();
                            if (!response.isSuccessful()) {
                                throw new HttpException(response);
                            }
                            if (response.body() == null) {
                                throw new IllegalArgumentException("response body is null");
                            }
                            if (!response.body().isSuccess()) {
                                throw new McHttpException(response.body().getCode(), response.body().getMsg());
                            }
                        }
                        mop.getMmkv().remove(key);
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed so the idle handler keeps running.
            MLog.e(e);
        }
        // Returning true keeps this idle handler registered for every later idle moment.
        return true;
    }

    @NonNull
    private Object[] prepareMsg(String value) {
        String topic = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(value);
            // With org.json, putting a null device id removes the key, so a missing fetcher means
            // no "device_imei" field.
            jsonObject.put("device_imei", mop.fetchDeviceId(mop.mContext));

            long creatTimeStamp = jsonObject.optLong("createTimeStamp");
            if (creatTimeStamp > 0L) {
                // Example: created at 1000 and sent at 4000 gives action_time_gap 3000. The
                // absolute timestamp is dropped from the payload.
                jsonObject.put("action_time_gap", System.currentTimeMillis() - creatTimeStamp);
                jsonObject.remove("createTimeStamp");
            }


            String emp_id = jsonObject.optString("emp_id");
            String newEmp_id = mop.fetchEmpId();
            // Backfills an emp id that was unknown when the event was stored but is known now.
            if ("unknown".equals(emp_id) && !"unknown".equals(newEmp_id)) {
                jsonObject.put("emp_id", newEmp_id);
            }

            jsonObject.put("opt_system_type", "Android");

            topic = jsonObject.optString("topic");
            // The topic is taken out of the body because callers carry it separately, as a batch
            // group key or sendMsg argument.
            jsonObject.remove("topic");
        } catch (Exception e) {
            // Any parse or put failure returns an empty topic and a null object; both callers skip
            // entries like that.
            topic = "";
            jsonObject = null;
        }
        return new Object[]{topic == null ? "" : topic, jsonObject};
    }
}
