/*
 * One HTTP exchange: request returns the request it carries, and proceed sends a request and
 * returns the response or throws.
 */
package app.http.core;

import com.huawei.location.lite.common.http.exception.OnErrorException;
import com.huawei.location.lite.common.http.exception.OnFailureException;

import java.io.IOException;

import app.sdk.location.common.net.http.request.HttpRequest;

/**
 * http 请求
 *
 */
public interface HttpCall {

    HttpResponse proceed(HttpRequest request) throws OnErrorException, OnFailureException, IOException;

    HttpRequest request();
}
