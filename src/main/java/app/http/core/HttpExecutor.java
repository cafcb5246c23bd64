/*
 * Ways to run a request: synchronously as text, raw bytes or an instance of the given BaseResponse
 * class, each throwing on error or failure, or through enqueue, which reports to a
 * ResponseCallback.
 */
package app.http.core;

import com.huawei.location.lite.common.http.exception.OnErrorException;
import com.huawei.location.lite.common.http.exception.OnFailureException;
import com.huawei.location.lite.common.http.response.BaseResponse;

import app.http.callback.ResponseCallback;

/**
 * http 请求的执行器
 *
 */
public interface HttpExecutor {

    String execute() throws OnErrorException, OnFailureException;

    byte[] executeBytes() throws OnErrorException, OnFailureException;

    <T extends BaseResponse> T executeAs(Class<T> clazz) throws OnErrorException, OnFailureException;

    <T extends BaseResponse> void enqueue(ResponseCallback<T> callback);
}
