/*
 * Records one OkHttp call's timings, body sizes, status code and errors, then turns them into an
 * Issue sent through NetWorkPlugin. Records come from obtain(), which reuses pooled instances, and
 * go back through recycle(), which clears them and unregisters them from the keyed map. Call-event
 * hooks fill the fields as the call runs. endRequest, processDataFinish and setError each call
 * reportData, which reports once per obtain. When a trace-data listener is enabled, a record
 * registered under a unique key waits for both the end of the call and processDataFinish before it
 * reports.
 */
package com.branoro.agent.monitor_http.model;

import android.text.TextUtils;

import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.listeners.RecycleData;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.monitor_http.NetWorkPlugin;
import com.branoro.agent.monitor_http.okhttp.TraceDataProcess;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HttpTraceData是Http请求相关数据及数据上报的类
 */
public class HttpTraceData extends RecycleData {

    public static final String TAG = "Apm.Http.data";
    // 被接管的http请求阈值，超过该阈值的http请求将会被视为超时。单位为毫秒
    public static int CALL_TIME_THRESHOLD = 5 * 1000;
    // http请求的请求体大小的阈值，单位为byte。
    public static int REQUEST_BODY_SIZE_THRESHOLD = 1 << 20;
    // http请求的返回体大小的阈值，单位为byte。
    public static int RESPONSE_BODY_SIZE_THRESHOLD = 1 << 20;
    // 上报至服务器的请求体数据字符长度限制
    public static int REPORT_REQUEST_DATA_MAX_SIZE = 300;
    // 上报至服务器的响应体数据字符长度限制
    public static int REPORT_RESPONSE_DATA_MAX_SIZE = 300;
    // 可被重复利用的HttpTraceData个数
    public static final int MAX_SIZE = 10;
    /**
     * The pool of cleared records. recycle pushes to the head and obtain polls the tail, so the
     * record that has been idle longest is reused first.
     */
    public static final ConcurrentLinkedDeque<HttpTraceData> IDLE_CACHE = new ConcurrentLinkedDeque<>();
    /**
     * Records registered by setUniqueKey, stored under that key. While a record is registered and
     * unprocessed, reportData holds its report. cleanData removes it.
     */
    public static final ConcurrentHashMap<String,HttpTraceData> REQUESTED_DATA = new ConcurrentHashMap<>();
    // HttpTraceData 的唯一标识
    public String uniqueKey = null;
    /**
     * Set by processDataFinish, which setError also calls. Together with isEndCall it decides
     * whether a registered record may report yet.
     */
    public boolean isProcessFinish = false;
    /**
     * Set by endRequest once the total duration has been computed.
     */
    public boolean isEndCall = false;
    /**
     * True from obtain until the first report. report clears it, and reportData returns early
     * while it is false, so each obtained record reports at most once.
     */
    public boolean isValid = false;
    // 发起请求的时间
    public Long callStartTime = 0L;
    // 开始DNS解析的时间
    public Long dnsStartTime = null;
    // 开始SSL握手的时间
    public Long sslStartTime = null;
    // 开始TCP/TLS握手的时间
    public Long tcpStartTime = null;
    // 开始和服务器交换信息的时间
    public Long ttfbStartTime = null;
    // 请求url
    public String url = null;
    // 是否标记为失败
    public boolean isError = false;
    // 是否标记为业务错误
    public boolean isServiceError = false;
    // 若存在网络异常或标记为异常，将会将异常报告重置再赋值为该值
    public String errorMsg = null;
    // 若存在业务错误或标记为业务错误，将会将业务错误重置再赋值为该值
    public String serviceErrorMsg = null;
    // 需要上报的请求体数据
    public String requestData = null;
    // 需要上报的响应体数据
    public String responseData = null;
    // 请求体大小，单位字节
    public long requestBodySize = 0L;
    // 返回体大小，单位字节
    public long responseBodySize = 0L;
    /**
     * Stays -1 until addResponse stores the HTTP code, and goes back to -1 on recycle.
     */
    public int statusCode = -1;
    // HTTP Request 的相关性能参数
    public final Map<String, Object> request = new HashMap<>();
    // HTTP Response 的相关性能参数
    public final Map<String, Object> response = new HashMap<>();
    // HTTP 连接的相关性能参数
    public final ConnectionData connectionData = new ConnectionData();

    /**
     * Resets every field and unregisters the record. It removes the record's own key first, then
     * scans for any other key still mapped to this same instance. ConcurrentHashMap's key set
     * allows removal while it is being iterated.
     */
    private void cleanData() {
        if (!TextUtils.isEmpty(uniqueKey)) {
            REQUESTED_DATA.remove(uniqueKey);
        }

        for (String pk : REQUESTED_DATA.keySet()) {
            if (REQUESTED_DATA.get(pk) == this) {
                REQUESTED_DATA.remove(pk);
            }
        }
        request.clear();
        response.clear();
        dnsStartTime = null;
        sslStartTime = null;
        tcpStartTime = null;
        ttfbStartTime = null;
        callStartTime = 0L;
        isError = false;
        isServiceError = false;
        url = null;
        errorMsg = null;
        serviceErrorMsg = null;
        requestData = null;
        responseData = null;
        requestBodySize = 0L;
        responseBodySize = 0L;
        statusCode = -1;
        connectionData.clean();
        uniqueKey = null;
        isProcessFinish = false;
        isEndCall = false;
        isValid = false;
    }

    /**
     * Returns null for a null or empty key as well as for an unknown one.
     */
    public static HttpTraceData getRequestedHttpTraceDataByUniqueKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return REQUESTED_DATA.get(key);
    }

    private boolean isHttpTraceDataRequestedCache() {
        if (TextUtils.isEmpty(uniqueKey)) {
            return false;
        }
        return REQUESTED_DATA.containsKey(uniqueKey);
    }

    /**
     * Only a registered, unprocessed record waits. A record without a unique key reports as soon
     * as the call ends.
     */
    private boolean needWaitProcessData() {
        if (isHttpTraceDataRequestedCache()) {
            return !isProcessFinish;
        }
        return false;
    }

    /**
     * Takes the longest-idle pooled record, or creates a new one when the pool is empty. It then
     * marks the record valid and stamps callStartTime, which endRequest later subtracts from.
     * Pooled records were already cleared by recycle.
     */
    public static HttpTraceData obtain() {
        HttpTraceData lastObject = IDLE_CACHE.pollLast();
        if (lastObject == null) {
            lastObject = new HttpTraceData();
        }
        lastObject.isValid = true;
        lastObject.callStartTime = System.currentTimeMillis();
        return lastObject;
    }

    /**
     * Logs the size of the keyed map and then every registered record.
     */
    private void printCacheData() {
        ApmLog.i(TAG, "caching of the current object:" + REQUESTED_DATA.size());
        for (String key : REQUESTED_DATA.keySet()) {
            ApmLog.i(TAG, "\t obj:" + REQUESTED_DATA.get(key));
        }
    }

    /**
     * 获取字符串的前N个字符
     *
     * @param body 内容数据
     * @param max  最大字符长度
     */
    public String getFirstBytes(String body, int max) {
        // Null or empty input gives an empty string. Otherwise the text is cut by char count, so a
        // 500-char body with max 300 keeps chars 0 to 299, and a 120-char body is kept whole.
        if (body == null || body.length() == 0) {
            return "";
        }

        return body.substring(0, Math.min(body.length(), max));
    }

    /**
     * isValid is cleared before the Issue is built, so any later reportData call returns early.
     * reportTest runs after the hand-off and has an empty body.
     */
    private void report() {
        isValid = false;
        ApmLog.i(TAG, "Data report be calling.. " + url);
        NetWorkPlugin.getInstance().reportData(transformToIssueData());
        reportTest();
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the isValid check before report
     * clears it.
     */
    private synchronized void reportData() {
        if (!isValid) {
            return;
        }

        // With no listener enabled there is nothing to wait for, so the first call that reaches
        // this point reports, even before the call ends, for example one coming from setError.
        if (!TraceDataProcess.isTraceDataListenerEnabled()) {
            ApmLog.i(TAG, "processor listener has not been set up. " + url);
            report();
        } else if (isEndCall && !needWaitProcessData()) {
            report();
        } else if (isEndCall) {
            ApmLog.i(TAG, "wait for the data processing to be completed before reporting." + url);
        } else {
            ApmLog.i(TAG, "wait until the request is completed before reporting." + url);
        }
    }

    /**
     * Called with the combined request and response size. With the default limit of 1 << 20
     * (1,048,576 bytes), sizes of 600,000 and 500,000 bytes sum to 1,100,000, so it returns true.
     */
    private boolean responseBodySizeError(long t) {
        return t > RESPONSE_BODY_SIZE_THRESHOLD;
    }

    /**
     * 设置阈值
     *
     * @param callTimeThreshold         请求耗时阈值,单位ms
     * @param requestBodySizeThreshold  请求体大小阈值,单位byte
     * @param responseBodySizeThreshold 响应体大小阈值,单位byte
     */
    public static void setThreshold(int callTimeThreshold, int requestBodySizeThreshold, int responseBodySizeThreshold) {
        // Overwrites the static limits shared by every record, so they apply to reports built
        // afterwards. The report-length limits are not touched here.
        CALL_TIME_THRESHOLD = callTimeThreshold;
        REQUEST_BODY_SIZE_THRESHOLD = requestBodySizeThreshold;
        RESPONSE_BODY_SIZE_THRESHOLD = responseBodySizeThreshold;
    }

    /**
     * 将Http请求相关性能数据转为Issue
     */
    private Issue transformToIssueData() {
        // Common fields come from attachTo first. The branches below then set the level, the type
        // and the message.
        Issue issueData = Issue.obtain();
        attachTo(issueData);
        // A service error outranks a network error, which outranks the performance case. Only the
        // service-error branch attaches request and response body text.
        if (isServiceError) {
            issueData.setLevel(LEVEL.error);
            issueData.setType(TYPE.app_http_service);
            issueData.addParams("type", "exception");
            if (!TextUtils.isEmpty(serviceErrorMsg)) {
                issueData.addParams("message", serviceErrorMsg);
            }

            // Each body is truncated to its report limit, 300 chars by default.
            if (!TextUtils.isEmpty(requestData)) {
                addRequestParam("data",
                        getFirstBytes(requestData, REPORT_REQUEST_DATA_MAX_SIZE));
            }

            if (!TextUtils.isEmpty(responseData)) {
                addResponseParam("data",
                        getFirstBytes(responseData, REPORT_RESPONSE_DATA_MAX_SIZE));
            }
        } else if (isError) {
            issueData.setLevel(LEVEL.error);
            issueData.setType(TYPE.app_http_error);
            issueData.addParams("type", "exception");
            if (!TextUtils.isEmpty(errorMsg)) {
                issueData.addParams("message", errorMsg);
            }
        } else {
            issueData.setLevel(LEVEL.info);
            issueData.setType(TYPE.app_http_performance);
            issueData.addParams("type", "normal");
            issueData.addParams("message", "The Metrics are normal.");
            //判断流量（请求+响应）是否有异常
            long sumBodySize = requestBodySize + responseBodySize;
            // A 6000 ms call checked against the default 5000 ms threshold is downgraded to warn.
            // A null duration, meaning endRequest has not run, skips this check.
            if (connectionData.callDuration != null && connectionData.callDuration > CALL_TIME_THRESHOLD) {
                issueData.setLevel(LEVEL.warn);
                issueData.addParams("type", "exception");
                issueData.addParams("message", "请求耗时异常:" + connectionData.callDuration);
                // The response map is a HashMap, so this put replaces the "false" value written by
                // addResponse.
                addResponseParam("durationException", "true");
            }
            if (responseBodySizeError(sumBodySize)) {
                issueData.setLevel(LEVEL.warn);
                issueData.addParams("type", "exception");
                issueData.addParams("message", "请求流量异常:" + sumBodySize);
                addResponseParam("trafficException", "true");
            }
        }
        // Can be null when the report fires before endRequest, as through setError with no
        // listener enabled.
        issueData.addParams("elapsedTime", connectionData.callDuration);
        // Placeholders are written into the record's own maps, so neither block is reported empty.
        if (request.isEmpty()) {
            request.put("data", "The request body is empty");
        }
        if (response.isEmpty()) {
            response.put("data", "The response body is empty");
        }
        issueData.addParams("request", request);
        issueData.addParams("response", response);
        // The connection block is added only when at least one phase timing was measured.
        if (connectionData.hasValue()) {
            issueData.addParams("connection", connectionData);
        }
        if (!TextUtils.isEmpty(url)) {
            issueData.addParams("url", url);
            issueData.setShowName(url);
        }
        return issueData;
    }

    /**
     * OkHttp's contentLength returns -1 when the length is unknown, so only a positive length
     * overwrites the size, and an IOException resets it to 0. The size entry is still recorded
     * when there is no body, as 0 on a fresh record.
     */
    public void addRequest(Request request) {
        if (request == null) {
            return;
        }

        RequestBody body = request.body();
        if (body != null) {
            try {
                if (body.contentLength() > 0) {
                    requestBodySize = body.contentLength();
                }
            } catch (IOException e) {
                requestBodySize = 0;
            }
        }

        addRequestParam("size", requestBodySize);
    }

    public void addRequestParam(String key, String value) {
        request.put(key, value);
    }

    /**
     * Header names are matched case-insensitively. The gtrace and env header values are stored as
     * gtraceId and envId, and the ntrace header is skipped.
     */
    public void addResponse(Response response) {
        if (response == null) {
            return;
        }

        Headers headers = response.headers();
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            if ("midea-gtrace-id".equalsIgnoreCase(headers.name(i))) {
                addResponseParam("gtraceId", headers.value(i));
            } else if ("midea-ntrace-id".equalsIgnoreCase(headers.name(i))) {
                // 该header不上报
            } else if ("midea-env-id".equalsIgnoreCase(headers.name(i))) {
                addResponseParam("envId", headers.value(i));
            }
        }
        // Response的状态码
        statusCode = response.code();
        addResponseParam(HttpTracerFieldName.RESPONSE_STATUS_CODE, statusCode);
        // Response的返回信息
        addResponseParam(HttpTracerFieldName.RESPONSE_MESSAGE, response.message());
        // isSuccessful covers codes 200 to 299. setError may call reportData right here, so a
        // report made at this point is built before the two flags below are added.
        if (!response.isSuccessful()) {
            setError(response.toString());
        }
        // Defaults that transformToIssueData replaces with "true" when a threshold is exceeded.
        addResponseParam("trafficException", "false");
        addResponseParam("durationException", "false");
    }

    public void addResponseParam(String key, String value) {
        response.put(key, value);
    }

    public void endDns() {

        // Each end method stores a duration only if its start counterpart ran. For example,
        // startDns at 1000 and endDns at 1040 give a dnsDuration of 40.
        if (dnsStartTime != null) {
            connectionData.dnsDuration = System.currentTimeMillis() - dnsStartTime;
        }
    }

    /**
     * Measures the total time since obtain stamped callStartTime, marks the call ended and
     * attempts the report.
     */
    public void endRequest() {
        connectionData.callDuration = System.currentTimeMillis() - callStartTime;
        isEndCall = true;
        reportData();
    }

    public void endSSL() {

        if (sslStartTime != null) {
            connectionData.sslDuration = System.currentTimeMillis() - sslStartTime;
        }
    }

    public void endTCP() {

        if (tcpStartTime != null) {
            connectionData.tcpDuration = System.currentTimeMillis() - tcpStartTime;
        }
    }

    public void endTTFB() {

        if (ttfbStartTime != null) {
            connectionData.ttfbDuration = System.currentTimeMillis() - ttfbStartTime;
        }
    }


    /**
     * Marks external processing as done and retries the report. If a listener is enabled and the
     * call has not ended, nothing is reported until endRequest.
     */
    public void processDataFinish() {
        isProcessFinish = true;
        reportData();
    }

    @Override
    public void recycle() {
        // cleanData runs before pooling, so a pooled record is no longer in the keyed map.
        super.recycle();
        cleanData();
        // Once the pool holds more than MAX_SIZE records, this one is cleared but not pooled.
        if (IDLE_CACHE.size() > MAX_SIZE) {
            return;
        }
        printCacheData();
        // The check is size > MAX_SIZE, so a pool of 10 still accepts one more and can hold 11
        // records.
        IDLE_CACHE.addFirst(this);
    }

    public void setError(String errorMsg) {
        // The error fields are set first, so a report this triggers already carries the error.
        isError = true;
        this.errorMsg = errorMsg;
        // Also counts as processing finished, so a failed call does not wait for a separate
        // processDataFinish.
        processDataFinish();
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setResponseBodySize(long responseBodySize) {
        if (responseBodySize > 0) {
            this.responseBodySize = responseBodySize;
        } else {
            this.responseBodySize = 0L;
        }

        addResponseParam("size", this.responseBodySize);
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /**
     * Unlike setError, this neither finishes processing nor triggers a report. It only changes the
     * Issue type and content when the report is later built.
     */
    public void setServiceError(String serviceErrorMsg) {
        isServiceError = true;
        this.serviceErrorMsg = serviceErrorMsg;
    }

    /**
     * The first non-empty key wins, and later keys or empty keys are ignored. Registering makes
     * the report wait for processDataFinish when a listener is enabled.
     */
    public void setUniqueKey(String key) {
        if (!TextUtils.isEmpty(uniqueKey) || TextUtils.isEmpty(key)) {
            return;
        }
        uniqueKey = key;
        REQUESTED_DATA.put(key, this);
    }

    public void startCall(Request request) {
        if (request == null) {
            return;
        }

        url = request.url().toString();
        URL u = null;
        // An unparsable URL only skips the path and host entries. The full url string is still
        // stored.
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {

        }
        if (u != null) {
            addRequestParam("path", u.getPath());
            addRequestParam("host", u.getHost());
        }

        String method = request.method();
        if (!TextUtils.isEmpty(method)) {
            addRequestParam(HttpTracerFieldName.REQUEST_METHOD, method);
        }
        addRequestParam("httpType", "okhttp");
    }

    /**
     * Start timestamps are taken from wall-clock milliseconds, the same clock the end methods
     * subtract from.
     */
    public void startDns() {
        dnsStartTime = System.currentTimeMillis();
    }

    public void startSSL() {
        sslStartTime = System.currentTimeMillis();
    }

    public void startTCP() {
        tcpStartTime = System.currentTimeMillis();
    }

    public void startTTFB() {
        ttfbStartTime = System.currentTimeMillis();
    }

    /**
     * These overloads store the values boxed as Long or Integer, so size and status code stay
     * numeric rather than becoming strings.
     */
    public void addRequestParam(String key, long value) {
        request.put(key, value);
    }

    public void addResponseParam(String key, long value) {
        response.put(key, value);
    }

    public void addRequestParam(String key, int value) {
        request.put(key, value);
    }

    public void addResponseParam(String key, int value) {
        response.put(key, value);
    }

    /**
     * Called after every report. Its body is empty, so it has no effect unless a subclass
     * overrides it.
     */
    public void reportTest() {
    }
}
