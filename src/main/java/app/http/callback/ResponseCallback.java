/*
 * Receives the outcome of a request whose body is deserialized into a BaseResponse subtype, as
 * either the parsed response or one of two exception kinds.
 */
package app.http.callback;

import androidx.annotation.NonNull;

import com.huawei.location.lite.common.http.exception.OnErrorException;
import com.huawei.location.lite.common.http.exception.OnFailureException;
import com.huawei.location.lite.common.http.response.BaseResponse;

/**
 * 响应请求的回调
 * @param <T> 将返回的body反序列化输出
 */
public interface ResponseCallback<T extends BaseResponse> {

    void onFailure(@NonNull OnFailureException e);

    void onSuccess(@NonNull T response);

    void onError(@NonNull OnErrorException e);
}
