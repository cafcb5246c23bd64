/*
 * Sends stored action records to a REST endpoint from a background HandlerThread whenever its
 * looper goes idle. The thread registers itself as an IdleHandler once its looper is prepared, and
 * queueIdle returns true so it stays registered and runs on every idle pass. When the reporter's
 * store holds more than one record, at most once per 30 seconds it groups all records by topic and
 * posts them as one encoded multipart file. When the store holds exactly one record with a known
 * prefix, that record is sent on its own. parseAction stamps device, timing and user fields onto
 * each record, and records are removed from the store only after a successful send.
 */
package app.mop.report;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mop.action.ActionApi;
import com.drarezo.mop.params.ReportParams;

import app.config.rest.client.RestClientBuilderHolder;
import app.config.codec.StringEncoder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

public class ActionUploadThread extends HandlerThread implements MessageQueue.IdleHandler {
    public static final String TAG = ActionUploadThread.class.getSimpleName();
    public final AppActionReporter reporter;
    public final ActionApi api;
    /**
     * Starts at construction time, so the first batch upload waits at least 30 seconds after the
     * thread is created.
     */
    public long lastUploadTime = System.currentTimeMillis();

    public ActionUploadThread(AppActionReporter reporter) {
        super(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        this.reporter = reporter;
        // The reporter's key is used as the base URL for every request.
        this.api = new RestClientBuilderHolder.RestClientBuilder().baseUrl(reporter.key).create(ActionApi.class);
    }

    /**
     * Returns a two-element array {topic, json}; any exception yields {"", null}, which both
     * callers treat as "skip". For example, with createTimeStamp 1000 and a current time of 4000,
     * action_time_gap becomes 3000 and createTimeStamp is dropped.
     */
    @NonNull public final Object[] parseAction(String action) {
        try {
            JSONObject json = new JSONObject(action);
            json.put("device_imei", reporter.fetchDeviceId(reporter.context));
            long actionTimeGap = json.optLong("createTimeStamp");
            // optLong returns 0 when the field is missing or not numeric, so the gap is only added
            // for a positive stamp.
            if (actionTimeGap > 0) {
                json.put("action_time_gap", System.currentTimeMillis() - actionTimeGap);
                json.remove("createTimeStamp");
            }
            String empId = json.optString("emp_id");
            String userAccount = json.optString("user_account");
            String userEmpId = reporter.fetchEmpId();
            String userUserAccount = reporter.fetchUserAccount();
            // The placeholder "unknown" is replaced only when the reporter now knows a real value;
            // a missing field reads as "" from optString and is left untouched.
            if ("unknown".equals(empId) && !"unknown".equals(userEmpId)) {
                json.put("emp_id", userEmpId);
            }
            if ("unknown".equals(userAccount) && !"unknown".equals(userUserAccount)) {
                json.put("user_account", userUserAccount);
            }
            json.put("opt_system_type", "Android");
            String topic = json.optString("topic");
            // The topic is stripped from the payload because callers carry it separately, either
            // as the grouping key or as a request parameter.
            json.remove("topic");
            return new Object[] { topic, json };
        } catch (Exception e) {
            return new Object[] { "", null };
        }
    }

    /**
     * Runs on this thread before its loop starts, so queueIdle and every network call execute off
     * the main thread.
     */
    @Override public void onLooperPrepared() {
        Looper.myQueue().addIdleHandler(this);
    }

    /**
     * Any Throwable is caught and logged, and true is always returned, so a failure never
     * unregisters the handler.
     */
    @Override public boolean queueIdle() {
        try {
            if (reporter.getPreferences() != null) {
                long size = reporter.getPreferences().size();
                if (size > 1) {
                    String[] allKeys = reporter.getPreferences().allKeys();
                    if (allKeys == null) return true;
                    long currentTimeMillis = System.currentTimeMillis();
                    // The limit is 1000 * 30 = 30000 ms. With the last upload at 0, an idle pass
                    // at 20000 returns early, and one at 31000 proceeds.
                    if (currentTimeMillis - lastUploadTime < 1000 * 30) {
                        return true;
                    }
                    // The time is recorded before sending, so a failed batch also waits the full
                    // 30 seconds before it is retried.
                    lastUploadTime = currentTimeMillis;
                    // Groups records into one message per topic of the form {"topic": t, "data":
                    // [records]}. For example, three records spread over two topics produce two
                    // messages.
                    Map<String, JSONObject> map = new HashMap<>();
                    for (String allKey : allKeys) {
                        Object[] kv = parseAction(reporter.getPreferences().getString(allKey, null));
                        String topic = kv[0].toString();
                        JSONObject json = (JSONObject)kv[1];
                        if (json != null && !TextUtils.isEmpty(topic)) {
                            JSONObject actions = map.get(topic);
                            if (actions == null) {
                                actions = new JSONObject();
                                actions.put("topic", topic);
                                JSONArray data = new JSONArray();
                                data.put(json);
                                actions.put("data", data);
                                map.put(topic, actions);
                            } else {
                                JSONArray dataArray = actions.optJSONArray("data");
                                dataArray.put(json);
                            }
                        }
                    }
                    JSONArray messages = new JSONArray();
                    for (JSONObject message : map.values()) {
                        messages.put(message);
                    }
                    MultipartBody.Part part = MultipartBody.Part.createFormData("file", "file", RequestBody.create(MediaType.parse("multipart/form-data"), StringEncoder.encode(messages.toString())));
                    // execute() blocks this thread until the response arrives.
                    Response<Result> response = api.sendBatchMessage(part).execute();
                    Exception exception = null;

                    // A send counts as failed on an HTTP error status, on a missing body, or on a
                    // body that reports failure.
                    if (!response.isSuccessful()) {
                        exception = new HttpException(response);
                    } else if (response.body() == null) {
                        exception = new IllegalArgumentException("response body is null");
                    } else if (!response.body().isSuccess()) {
                        exception = new McHttpException(response.body().getCode(), response.body().getMsg());
                    }

                    if (exception != null) {
                        // On failure only the first 10000 keys are kept for retry. For example,
                        // with 10500 keys, the entries at indexes 10000 to 10499 are deleted.
                        if (allKeys.length > 10000) {
                            for (int i = 10000; i < allKeys.length; i++) {
                                String key = allKeys[i];
                                reporter.getPreferences().remove(key);
                            }
                        }
                        // The throw lands in the catch below, so on failure nothing else is
                        // removed and the error is only logged.
                        throw exception;
                    }
                    // Only keys in the snapshot read earlier are removed, so records saved during
                    // the upload stay for the next pass.
                    for (String key : allKeys) {
                        reporter.getPreferences().remove(key);
                    }
                } else if (size > 0) {
                    // The single-record path has no 30-second throttle and runs on every idle
                    // pass.
                    String firstKey = reporter.getPreferences().allKeys()[0];
                    // Keys are the topic followed by a timestamp, so these prefixes select records
                    // by topic.
                    if (firstKey.startsWith("app_action") || firstKey.startsWith("h5_action") || firstKey.startsWith("user_custom_action")) {
                        Object[] kv = parseAction(reporter.getPreferences().getString(firstKey, null));
                        String topic = kv[0].toString();
                        // An unparseable record skips the send but still falls through to removal.
                        if (kv[1] != null && !TextUtils.isEmpty(topic)) {
                            String action = kv[1].toString();
                            Response<Result> response = api.sendMessage(new ReportParams(topic, action)).execute();
                            if (!response.isSuccessful()) {
                                // error response, throw retrofit exception.
                                throw new HttpException(response);
                            }
                            if (response.body() == null) {
                                throw new IllegalArgumentException("response body is null");
                            }
                            if (!response.body().isSuccess()) {
                                // 服务端非成功状态
                                throw new McHttpException(response.body().getCode(), response.body().getMsg());
                            }
                        }
                        // Reached only when no exception was thrown above.
                        reporter.getPreferences().remove(firstKey);
                    }

                }
            }
        } catch (Throwable e) {
            MLog.e(e);
        }
        return true;
    }
}
