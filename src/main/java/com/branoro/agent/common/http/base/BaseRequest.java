/*
 * Sends a prepared OkHttp request through the shared client and turns the reply into a typed
 * ResponseData. It either enqueues the call with a RequestResult callback or blocks and returns
 * the object. Both paths use the same rule: only HTTP 200 with a non-null body that parses as JSON
 * and carries code 0 or 200 counts as success. Every parsed reply updates the stored server time
 * from its timestamp, even when its code is a failure. Failures are logged under a message that
 * starts with the request URL.
 */
package com.branoro.agent.common.http.base;

import com.branoro.agent.common.bean.http.ResponseData;
import com.branoro.agent.common.http.HttpClient;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.JsonUtils;
import com.branoro.agent.common.utils.ServerTimeUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * des  : 基础请求类
 */

public class BaseRequest<DATA extends ResponseData> {
    public String TAG = "Apm.agentlog." + BaseRequest.class.getSimpleName();
    /**
     * One client, fetched when the object is created and shared by both send methods.
     */
    public OkHttpClient httpClient = HttpClient.getHttpClient();

    /**
     * Returns at once; OkHttp runs the callback on its own thread, so RequestResult must not
     * assume the caller's thread.
     */
    public void httpRequest(Request request, Class<DATA> clazz, RequestResult<DATA> requestResult) {
        Call call = httpClient.newCall(request);
        String log = "Request FAILED :" + "\nurl=" + request.url().toString();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (requestResult != null) {
                    // Every failure in this method reports code -1 whatever its cause; only the
                    // message tells the cases apart.
                    requestResult.error(-1, e.getMessage());
                }
                ApmLog.i(TAG, log + "[request failed]:\n" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        if (requestResult != null) {
                            requestResult.error(-1, "Body is null");
                        }
                        ApmLog.i(TAG, log + ": Body is null");
                        return;
                    }
                    String string;
                    try {
                        // string() reads and closes the body; a read failure is reported through
                        // the callback instead of escaping onResponse.
                        string = body.string();
                    } catch (IOException e) {
                        if (requestResult != null) {
                            requestResult.error(-1, e.getMessage());
                        }
                        ApmLog.i(TAG, log + "[request failed]:\n" + e.getMessage());
                        return;
                    }
                    DATA data = JsonUtils.fromJson(string, clazz);
                    if (data != null) {
                        // Runs before the code check, so a rejected reply still updates the server
                        // time.
                        ServerTimeUtil.setServerTime(data.getTimestamp());
                        // Both 200 and 0 count as success; for example, code 500 with msg "x"
                        // produces an error message containing code=500 and msg=x.
                        if (data.getCode() == 200 || data.getCode() == 0) {
                            if (requestResult != null) {
                                requestResult.success(data);
                            }
                        } else {
                            if (requestResult != null) {
                                requestResult.error(-1, "request failed:" + "\ncode=" + data.getCode() + "\nmsg=" + data.getMsg());
                            }
                            ApmLog.i(TAG, log + "\ncode=" + data.getCode() + "\nmsg=" + data.getMsg());
                        }
                    } else {
                        if (requestResult != null) {
                            requestResult.error(-1, "JSON ERROR");
                        }
                        ApmLog.i(TAG, log + "[JSON ERROR]:\n" + string);
                    }
                } else {
                    if (requestResult != null) {
                        requestResult.error(-1, "request failed:" + response.toString());
                    }
                    ApmLog.i(TAG, log + "[request failed]:\nresponse:" + response.toString());
                    // The body of a non-200 response is never read, so the response is closed
                    // here.
                    response.close();
                }
            }
        });
    }

    /**
     * 同步方法, 不能在主线程中调用
     * @param request
     * @param clazz
     * @return
     */
    public DATA httpRequestSync(Request request, Class<DATA> clazz) {
        // Blocks on execute(); an IOException from the call or from reading the body returns null
        // with a parsing-failure log.
        Call call = httpClient.newCall(request);
        String log = "Request FAILED :" + "\nurl=" + request.url().toString();
        try {
            Response response = call.execute();
            if (response.code() == 200) {
                ResponseBody body = response.body();
                if (body == null) {
                    ApmLog.i(TAG, log + ": Body is null");
                    return null;
                }
                String string = body.string();
                DATA data = JsonUtils.fromJson(string, clazz);
                if (data != null) {
                    ServerTimeUtil.setServerTime(data.getTimestamp());
                    if (data.getCode() == 200 || data.getCode() == 0) {
                        return data;
                    } else {
                        ApmLog.i(TAG, log + "\ncode=" + data.getCode() + "\nmsg=" + data.getMsg());
                    }
                } else {
                    ApmLog.i(TAG, log + "[JSON ERROR]:\n" + string);
                }
            } else {
                ApmLog.i(TAG, log + "[request failed]:\nresponse:" + response.toString());
                response.close();
            }
            // Reached for every non-success outcome; callers only see null, and the reason goes to
            // the log.
            return null;
        } catch (IOException e) {
            ApmLog.i(TAG, log + "  Content parsing failed!");
            return null;
        }
    }

    /**
     * Callback for httpRequest; one of its two methods is called for each reply or failure.
     */
    public interface RequestResult<DATA> {
        void success(DATA data);

        void error(int errorCode, String msg);
    }

}
