/*
 * Client contract that creates HttpCall objects, exposes its interceptors, and offers init and
 * cancel.
 */
package app.http.core;

import com.huawei.location.lite.common.http.exception.OnErrorException;

import java.util.List;

/**
 * http 的客户端
 *
 */
public interface HttpClient2 {

    HttpCall newCall() throws OnErrorException;

    List<Interceptor2> getInterceptors();

    void cancel();

    void init();
}
